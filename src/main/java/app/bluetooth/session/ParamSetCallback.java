/*
 * Handles the reply to the configuration command sent by ConnectStepCallback. On status 0 it
 * stores the device's encryption flag in the owner's options and starts the transfer. Otherwise,
 * or on a transport error, it logs the failure and reports code 136.
 */
package app.bluetooth.session;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.callback.DeviceEventListener;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.bluetooth.util.WatchLog;
import app.protocol.command.setting.ConfigCommand;

/**
 * 参数配置回调
 */
public class ParamSetCallback implements DeviceEventListener {
    public final FileSender owner;

    public ParamSetCallback(FileSender owner) {
        this.owner = owner;
    }

    @Override
    public void onError(BluetoothDevice device, BaseError error) {
        WatchLog.error(owner.tag, "set param error: cdde = " + error.code + "\tmsg = " + error.message);
        owner.reportError(136);
    }

    @Override
    public void onReply(BluetoothDevice device, CommandBase cmd) {
        // The cast requires that this callback is registered only for a ConfigCommand, whose
        // response is then cast to ConfigFlagOn.
        ConfigCommand command = (ConfigCommand) cmd;
        if (command.status == 0) {// 状态成功
            ConfigCommand.ConfigFlagOn on
                    = (ConfigCommand.ConfigFlagOn) command.response;
            // The flag is set before startTransfer runs, so it is already in the options when the
            // transfer begins.
            owner.options.encryptEnabled = on.enabled;
            FileSender.startTransfer(owner);
        } else {
            // A non-zero reply status reports the same code, 136, as a transport error in onError.
            WatchLog.error(owner.tag, "set param error: cdde = " + 0 + "\tmsg = " + "send param cmd failed");
            owner.reportError(136);
        }
    }
}
