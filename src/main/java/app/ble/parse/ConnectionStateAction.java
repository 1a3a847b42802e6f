/*
 * Carries the device and integer state passed to CommandQueue.onStatus and replays them,
 * unchanged, into each listener's onStatus when the queue's dispatch task runs on the main thread.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.callback.DeviceCallbackAdapter;

public class ConnectionStateAction extends CommandQueue.Event {
    public final BluetoothDevice device;
    public final int status;

    public ConnectionStateAction(CommandQueue queue, BluetoothDevice device, int status) {
        this.device = device;
        this.status = status;
    }

    @Override
    public void deliver(DeviceCallbackAdapter callback) {
        callback.onStatus(device, status);
    }
}
