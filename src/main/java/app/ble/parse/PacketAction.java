/*
 * Built by CommandQueue.onCommandReply; holds the device and command and forwards both to each
 * DeviceCallbackAdapter listener's onCommandReply, so the reply reaches listeners later on the
 * main thread.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.CommandBase;
import c.c.e.protocol.callback.DeviceCallbackAdapter;

/**
 * 设备上报的包事件
 */
public class PacketAction extends CommandQueue.Event {
    public final BluetoothDevice device;
    public final CommandBase cmd;

    public PacketAction(CommandQueue queue, BluetoothDevice device, CommandBase cmd) {
        this.device = device;
        this.cmd = cmd;
    }

    @Override
    public void deliver(DeviceCallbackAdapter callback) {
        callback.onCommandReply(device, cmd);
    }
}
