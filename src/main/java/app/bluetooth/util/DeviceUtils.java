/*
 * Static helpers for BluetoothDevice: comparing two devices by address, reading the connection
 * state through the platform's hidden isConnected method, and building a one-line text
 * description. None of them keeps state.
 */
package app.bluetooth.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceUtils {

    /**
     * 是否相同设备
     *
     * @param device a
     * @param device2 b
     * @return 是否为同一地址
     */
    public static boolean sameAddress(BluetoothDevice device, BluetoothDevice device2) {
        // Two null devices do not count as the same; both must be non-null before their addresses
        // are compared.
        if (device != null && device2 != null) {
            String a = device.getAddress();
            String b = device2.getAddress();
            return a.equals(b);
        }
        return false;
    }

    /**
     * 通过反射调用隐藏的 BluetoothDevice#isConnected()
     *
     * @param device dev
     * @return 返回对象连接状态
     */
    public static boolean isConnected(BluetoothDevice device) {
        boolean connected = false;
        try {
            // getDeclaredMethod with setAccessible reaches a method outside the public API; if it
            // is absent, refused, or invoked on a null device, the exception is caught and
            // printed, and false is returned.
            Method method = BluetoothDevice.class.getDeclaredMethod("isConnected");
            method.setAccessible(true);
            connected = (boolean) method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    public static String format(BluetoothDevice device) {
        // A null device formats as the literal text "null"; otherwise the name, numeric type and
        // address fill the template.
        String ret = "null";
        if (device != null) {
            ret = String.format(Locale.getDefault(),
                    "device:{ name : %s,type : %d, address : %s }",
                    device.getName(),
                    device.getType(),
                    device.getAddress());
        }
        return ret;
    }

}
