/*
 * Created by CommandQueue.onConnected; stores the device and calls onConnected with it on each
 * DeviceCallbackAdapter listener when the queue's dispatch task runs.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.callback.DeviceCallbackAdapter;

/**
 * 设备切换事件
 */

public class DeviceSwitchAction extends CommandQueue.Event {
    public final BluetoothDevice device;

    public DeviceSwitchAction(CommandQueue queue, BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void deliver(DeviceCallbackAdapter callback) {
        callback.onConnected(device);
    }
}
