/*
 * Wraps a device and command from BleController.onCommandReply; on delivery each listener's
 * onCommandReply gets the same objects, so all listeners share one CommandBase reference.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.CommandBase;
import c.c.e.protocol.command.DeviceCommandAdapter;

/**
 * 命令事件
 */
public class DataEvent extends BleController.ProfileEvent {
    public final BluetoothDevice device;
    public final CommandBase cmd;

    public DataEvent(BleController controller, BluetoothDevice device, CommandBase cmd) {
        this.device = device;
        this.cmd = cmd;
    }

    @Override
    public void deliver(DeviceCommandAdapter callback) {
        callback.onCommandReply(device, cmd);
    }
}
