/*
 * Holds a device and the ParcelUuid array given at construction, without copying it; dispatch
 * calls no adapter method, so listeners get nothing from it.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 设备服务发生变化
 */
public class DeviceUuidsEvent extends ListenerHub.ListenerEvent {
    final BluetoothDevice device;
    final ParcelUuid [] uuids;

    DeviceUuidsEvent(ListenerHub hub, BluetoothDevice device, ParcelUuid[] uuids) {
        this.device = device;
        this.uuids = uuids;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // 未转发
    }
}
