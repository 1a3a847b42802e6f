/*
 * Records a device and an int state at construction; dispatch makes no adapter call, so
 * dispatching it delivers nothing to listeners.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 设备连接状态的状态改变的事件
 */
public class DeviceConnectionEvent extends ListenerHub.ListenerEvent {
    final BluetoothDevice device;
    final int state;

    DeviceConnectionEvent(ListenerHub hub,BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // 未转发
    }
}
