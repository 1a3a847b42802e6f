/*
 * Built by CommandQueue.onCommandResult; holds the device and command and forwards both to each
 * listener's onCommandResult, mirroring ResponseEvent on the BleController side but with
 * DeviceCallbackAdapter listeners.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.CommandBase;
import c.c.e.protocol.callback.DeviceCallbackAdapter;

/**
 * 设备数据解析完成事件
 */
public class ParsedDataAction extends CommandQueue.Event {
    public final BluetoothDevice device;
    public final CommandBase cmd;

    public ParsedDataAction(CommandQueue queue, BluetoothDevice device, CommandBase cmd) {
        this.device = device;
        this.cmd = cmd;
    }

    @Override
    public void deliver(DeviceCallbackAdapter callback) {
        callback.onCommandResult(device, cmd);
    }
}
