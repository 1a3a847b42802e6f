/*
 * Wraps a single device and, on dispatch, reports it to the adapter through onDeviceGone with no
 * other data.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 设备断开的事件
 */
public class DeviceOnlyEvent extends ListenerHub.ListenerEvent {
    final BluetoothDevice mBluetoothDevice;

    DeviceOnlyEvent(ListenerHub hub, BluetoothDevice device) {
        mBluetoothDevice = device;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        callback.onDeviceGone(mBluetoothDevice);
    }
}
