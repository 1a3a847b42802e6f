/*
 * Handles the reply to a connection step of a FileSender. On success it either starts the transfer
 * directly, or first sends a ConfigCommand with the owner's mode and CRC setting, whose reply goes
 * to ParamSetCallback. Any error or non-zero status reports code 133 to the owner.
 */
package app.bluetooth.session;

import android.bluetooth.BluetoothDevice;

import app.ble.parse.DeviceRegistry;
import c.c.e.protocol.callback.DeviceEventListener;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.protocol.command.setting.ConfigCommand;
import app.sdk.protocol.packet.bean.DeviceInfo;

/**
 * 命令回复回调，需要时发送参数配置命令
 */
public class ConnectStepCallback implements DeviceEventListener {
    public final FileSender owner;

    public ConnectStepCallback(FileSender owner) {
        this.owner = owner;
    }

    @Override
    public void onError(BluetoothDevice device, BaseError error) { // 响应状态异常
        owner.reportError(133);
    }

    @Override
    public void onReply(BluetoothDevice device, CommandBase cmd) {
        if (cmd.status == 0) {// 状态成功
            DeviceInfo info = DeviceRegistry.getInstance().getInfo(device);
            // A device with no cached DeviceInfo is treated the same as one flagged needSetting,
            // so the configuration command is sent before the transfer starts.
            if (info == null || info.needSetting) {// 需要重新配置参数
                ConfigCommand.ConfigValueWithFlag value = new ConfigCommand.ConfigValueWithFlag(owner.options.mode, owner.options.crcEnabled);
                ConfigCommand command = new ConfigCommand(value);
                owner.client.sendCommand(command, 500, new ParamSetCallback(owner));
            } else {
                FileSender.startTransfer(owner);
            }
        } else { // 状态异常
            owner.reportError(133);
        }
    }
}
