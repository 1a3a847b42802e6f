/*
 * Keeps a device and an int error code from its constructor; dispatch invokes nothing on the
 * adapter, so listeners receive no call for it.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 连接失败的错误三
 */
public class DeviceErrorEvent extends ListenerHub.ListenerEvent {
    final BluetoothDevice device;
    final int errorCode;

    DeviceErrorEvent(ListenerHub hub, BluetoothDevice device, int errorCode) {
        this.device = device;
        this.errorCode = errorCode;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // 未转发
    }
}
