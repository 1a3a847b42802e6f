/*
 * Created by BleController.onConnected; stores the device and, when dispatched on the main thread,
 * calls onConnected with it on each listener.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.command.DeviceCommandAdapter;

/**
 * 设备切换事件
 */
public class DeviceEvent extends BleController.ProfileEvent {

    public final BluetoothDevice device;

    public DeviceEvent(BleController controller, BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void deliver(DeviceCommandAdapter callback) {
        callback.onConnected(device);
    }
}
