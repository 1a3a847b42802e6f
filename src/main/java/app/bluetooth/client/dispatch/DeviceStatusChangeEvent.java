/*
 * Keeps a device and an int status passed at construction; its dispatch calls nothing, so adapters
 * handed this event see no callback.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 设备状态发生变化
 */
public class DeviceStatusChangeEvent extends ListenerHub.ListenerEvent {

    final BluetoothDevice device;
    final int status;

    DeviceStatusChangeEvent(ListenerHub hub, BluetoothDevice device, int status) {
        this.device = device;
        this.status = status;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // 未转发
    }
}
