package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 设备连接时运行强度的变化事件
 */
public class DeviceSignalEvent extends ListenerHub.ListenerEvent {
    final BluetoothDevice mDevice;
    final int mRssi;

    DeviceSignalEvent(ListenerHub hub, BluetoothDevice device, int rssi) {
        mDevice = device;
        mRssi = rssi;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // mDevice and mRssi go to the adapter in that order.
        callback.onConnectionChange(mDevice,mRssi);
    }
}
