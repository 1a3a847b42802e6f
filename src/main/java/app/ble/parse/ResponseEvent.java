/*
 * Built by BleController.onCommandResult; stores the device and command and passes both to each
 * listener's onCommandResult on the main thread, the BleController counterpart of
 * ParsedDataAction.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.CommandBase;
import c.c.e.protocol.command.DeviceCommandAdapter;

/**
 * 应答事件
 */
public class ResponseEvent extends BleController.ProfileEvent {
    public final BluetoothDevice device;
    public final CommandBase cmd;

    public ResponseEvent(BleController controller, BluetoothDevice device, CommandBase command) {
        this.device = device;
        this.cmd = command;
    }

    @Override
    public void deliver(DeviceCommandAdapter callback) {
        callback.onCommandResult(device, cmd);
    }
}
