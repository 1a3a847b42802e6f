/*
 * Handles the reply to a target-info request. A status-0 reply with a response stores the device
 * info and the mandatory-upgrade flag in the owner's device registry, then calls
 * owner.loadDeviceInfo. A bad status, a missing response or a transport error instead reports a
 * BaseError through BaseWatchConnection.dispatchError and posts a DeviceConnectAction with false
 * to the owner's command queue.
 */
package app.bt.handler;

import android.bluetooth.BluetoothDevice;

import app.ble.parse.CommandQueue;
import app.ble.parse.DeviceConnectAction;
import app.ble.parse.DeviceRegistry;
import c.c.e.protocol.callback.DeviceEventListener;
import app.sdk.protocol.packet.command.target.TargetInfoCommand;
import app.sdk.protocol.packet.bean.DeviceStatus;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.bluetooth.util.WatchLog;

public class DeviceInfoCallback implements DeviceEventListener {
    public final BaseWatchConnection owner;

    public DeviceInfoCallback(BaseWatchConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onError(BluetoothDevice device, BaseError baseError) {
        WatchLog.error("Bluetooth_watch", "-getDeviceInfo- onErrCode = " + baseError);
        BaseWatchConnection.dispatchError(owner, baseError);
        CommandQueue queue = owner.commandQueue;
        // The error is dispatched before the connect action is queued.
        queue.post(new DeviceConnectAction(queue, device, false));
    }

    @Override
    public void onReply(BluetoothDevice device, CommandBase command) {
        WatchLog.debug("Bluetooth_watch", "-getDeviceInfo- cmd = " + command);

        BaseError result = null;
        if (command.status == 0) {
            TargetInfoCommand targetInfo = (TargetInfoCommand) command;
            if (targetInfo.response != null) {
                DeviceRegistry deviceRegistry = owner.deviceStore;
                DeviceStatus entry = deviceRegistry.getEntry(device);
                // Only the exact value 0x01 marks the upgrade as mandatory.
                boolean mandatoryUpgrade = targetInfo.response.mandatoryUpgradeFlag == 0x01;
                if (entry == null) {
                    // A new DeviceStatus is made only when the registry has none; an existing one
                    // is reused, so its other fields are kept.
                    entry = new DeviceStatus();
                }
                entry.deviceInfo = targetInfo.response;
                entry.isMandatoryUpgrade = mandatoryUpgrade;

                // The entry is stored before loadDeviceInfo is called, so the registry already
                // holds the new info at that point.
                deviceRegistry.putEntry(device, entry);

                owner.loadDeviceInfo(device);
                // The success path returns here and posts no connect action.
                return;

            } else {
                // Code 30 covers a status-0 reply that has no response; both error codes carry the
                // command's opCode.
                BaseError error = new BaseError(30, "Rcsp data format error.");
                error.opCode = command.opCode;
                result = error;
            }
        } else {
            // Code 32 covers any nonzero reply status.
            BaseError error = new BaseError(32, "Device returned a bad status.");
            error.opCode = command.opCode;
            result = error;
        }
        if (result != null) {
            BaseWatchConnection.dispatchError(owner, result);
        }

        CommandQueue queue = owner.commandQueue;
        queue.post(new DeviceConnectAction(queue, device, false));
    }
}
