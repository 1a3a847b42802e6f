/*
 * Stores a device and an int state from its constructor; dispatch is empty, so an adapter given
 * this event receives no callback.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 设备状态事件
 */
public class DeviceStateEvent extends ListenerHub.ListenerEvent {

    final BluetoothDevice device;
    final int state;

    DeviceStateEvent( ListenerHub hub, BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // 未转发
    }
}
