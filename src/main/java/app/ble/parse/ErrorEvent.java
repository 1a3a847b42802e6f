/*
 * Carries the device and BaseError from BleController.onParseError and replays them into each
 * listener's onParseError on the main thread; every listener receives the same error object.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.BaseError;
import c.c.e.protocol.command.DeviceCommandAdapter;

/**
 * 错误事件
 */
public class ErrorEvent extends BleController.ProfileEvent {
    public final BluetoothDevice device;
    public final BaseError error;

    public ErrorEvent(BleController controller, BluetoothDevice device, BaseError error) {
        this.device = device;
        this.error = error;
    }

    @Override
    public void deliver(DeviceCommandAdapter callback) {
        callback.onParseError(device, error);
    }
}
