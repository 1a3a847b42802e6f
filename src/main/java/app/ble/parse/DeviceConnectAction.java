/*
 * Queue-side counterpart of ConnectionChangedEvent: carries the device and enabled flag from
 * CommandQueue.onEnabled and passes them unchanged to each DeviceCallbackAdapter listener's
 * onEnabled on the main thread.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.callback.DeviceCallbackAdapter;

/**
 * 设备连接状态事件
 */

public class DeviceConnectAction extends CommandQueue.Event {
    public final BluetoothDevice device;
    public final boolean enabled;

    public DeviceConnectAction(CommandQueue queue, BluetoothDevice device, boolean enabled) {
        this.device = device;
        this.enabled = enabled;
    }

    @Override
    public void deliver(DeviceCallbackAdapter callback) {
        callback.onEnabled(device, enabled);
    }
}
