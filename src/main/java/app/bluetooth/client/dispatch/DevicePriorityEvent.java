/*
 * Holds a device and an int priority set at construction; dispatch calls no adapter method, so
 * handing it to listeners has no effect on them.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 设备优先级变化的事件
 */
public class DevicePriorityEvent extends ListenerHub.ListenerEvent {

    final BluetoothDevice device;
    final int priority;

    DevicePriorityEvent(ListenerHub hub, BluetoothDevice device, int priority) {
        this.device = device;
        this.priority = priority;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // 未转发
    }
}
