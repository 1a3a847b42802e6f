/*
 * Carries a device and a port; delivering it calls no listener method but posts a fresh copy to
 * the listener's own BleController queue.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.command.DeviceCommandAdapter;

/**
 * 交由接收的控制器重新分发
 */
public class SyncProgressEvent extends BleController.ProfileEvent {
    public final BluetoothDevice device;
    public final int port;

    public SyncProgressEvent(BleController controller, BluetoothDevice device, int port) {
        this.device = device;
        this.port = port;
    }

    @Override
    public void deliver(DeviceCommandAdapter callback) {
        // Each listener must be a BleController, or this cast throws ClassCastException.
        BleController controller = (BleController) callback;
        controller.post(new SyncProgressEvent(controller, device, port));
    }
}
