/*
 * Holds two flags, scan and driverFixed, and on dispatch passes them in that order to the
 * adapter's onDeviceState callback; no device is involved.
 */
package app.bluetooth.client.dispatch;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 客户端的标志设置
 */
public class FlagsChangedEvent extends ListenerHub.ListenerEvent{
    final boolean scan;
    final boolean driverFixed;

    FlagsChangedEvent(ListenerHub hub, boolean scan, boolean driverFixed) {
        this.scan  = scan;
        this.driverFixed  = driverFixed;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        callback.onDeviceState(scan,driverFixed);
    }
}
