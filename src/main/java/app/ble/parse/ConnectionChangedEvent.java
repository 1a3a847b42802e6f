/*
 * Carries a device and its enabled flag from BleController.onEnabled; each listener receives both
 * unchanged through its own onEnabled when the main-thread dispatch task runs.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.command.DeviceCommandAdapter;

/**
 * 连接状态事件
 */

public class ConnectionChangedEvent extends BleController.ProfileEvent {
    public final BluetoothDevice device;
    public final boolean enabled;

    public ConnectionChangedEvent(BleController controller, BluetoothDevice device, boolean enabled) {
        this.device = device;
        this.enabled = enabled;
    }

    @Override
    public void deliver(DeviceCommandAdapter callback) {
        callback.onEnabled(device, enabled);
    }
}
