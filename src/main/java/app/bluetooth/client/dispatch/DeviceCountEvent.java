/*
 * Stores a device and an int count when constructed; its dispatch body is empty, so passing it to
 * an adapter invokes no callback.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 设备连接数变化的事件
 */
public class DeviceCountEvent extends ListenerHub.ListenerEvent {

    final BluetoothDevice device;
    final int count;

    DeviceCountEvent(ListenerHub hub, BluetoothDevice device, int count) {
        this.device = device;
        this.count = count;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // 未转发
    }
}
