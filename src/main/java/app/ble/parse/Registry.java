/*
 * Keeps objects by name in one HashMap, reachable through a static volatile instance field.
 */
package app.ble.parse;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称保存对象的单例
 */
public class Registry {
    public static volatile Registry instance;
    public final Map<String, Object> interfaces = new HashMap<>();


}
