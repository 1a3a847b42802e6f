/*
 * Handles the reply to the external flash request made by WatchOpImpl.startSync. A successful
 * reply that carries a response runs startSync again for that device.
 */
package app.bt.handler;

import android.bluetooth.BluetoothDevice;

import app.protocol.command.reset.ResetAck;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import c.c.e.protocol.callback.DeviceEventListener;
import app.bluetooth.util.WatchLog;

public class ExtFlashCallback implements DeviceEventListener {
    public final WatchOpImpl owner;

    public ExtFlashCallback(WatchOpImpl impl) {
        owner = impl;
    }

    @Override
    public void onReply(BluetoothDevice device, CommandBase command) {
        ResetAck ack = (ResetAck) command;
        // A non-zero status or a missing response ends the chain without trying sync again.
        if (command.status != 0 || ack.response == null) {
            return;
        }
        // 成功获取Flash信息，尝试执行同步
        WatchLog.info("WatchOpImpl", "-getExtFlashMsg- cmd = " + command);
        WatchOpImpl.startSync(owner, device);
    }

    @Override
    public void onError(BluetoothDevice device, BaseError error) {
    }
}
