package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 设备连接时运行强度的变化事件
 */
public class DeviceSignalEvent extends ListenerHub.ListenerEvent {
    final BluetoothDevice mParcelUuid;
    final int mRssi;

    DeviceSignalEvent(ListenerHub hub, BluetoothDevice device, int rssi) {
        mParcelUuid = device;
        mRssi = rssi;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // mParcelUuid holds the device passed in; it and mRssi go to the adapter in that order.
        callback.onConnectionChange(mParcelUuid,mRssi);
    }
}
