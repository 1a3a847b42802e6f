/*
 * Abstract base for connection sessions: subclasses get the watch connection, the BLE controller
 * and the shared DeviceRegistry singleton, and implement CommandHandler's start and stop.
 */
package app.session;

import app.ble.parse.BleController;
import app.ble.parse.DeviceRegistry;
import app.bt.handler.BaseWatchConnection;
import c.c.e.protocol.command.CommandHandler;

/**
 * 通讯连接会话管理抽象基类
 */
public abstract class BaseSession implements CommandHandler {
    public String logTag = getClass().getSimpleName();
    public final BaseWatchConnection connection;
    public final BleController controller;
    public final DeviceRegistry deviceStore = DeviceRegistry.getInstance();
    /**
     * Volatile, so a value a subclass writes from a callback is seen by reads on other threads.
     */
    public volatile boolean otaResource;

    public BaseSession(BaseWatchConnection connection, BleController controller) {
        this.connection = connection;
        this.controller = controller;
    }
}
