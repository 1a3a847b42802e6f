/*
 * Carries a device, an int status and an int new state, and on dispatch hands them to the
 * adapter's onDeviceStateChanged.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 设备值变化的事件
 */
public class DeviceValuesEvent extends ListenerHub.ListenerEvent {

    final BluetoothDevice device;
    final int status;
    final int newState;

    DeviceValuesEvent(ListenerHub hub, BluetoothDevice device, int status, int newState) {
        this.device = device;
        this.status = status;
        this.newState = newState;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // Status comes before newState, mirroring the constructor's parameter order.
        callback.onDeviceStateChanged(device,status,newState);
    }
}
