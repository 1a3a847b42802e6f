package app.bt.handler;

import android.bluetooth.BluetoothDevice;

import app.ble.parse.CommandQueue;
import app.ble.parse.DeviceRegistry;
import c.c.e.protocol.callback.DeviceEventListener;
import app.sdk.protocol.packet.command.target.TargetInfoCommand;
import app.sdk.protocol.packet.bean.DeviceStatus;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.bt.util.Log2;

/**
 * Handles the target info reply. On success it stores the info in the registry and loads device
 * info. Otherwise it reports an error and queues a DeviceConnectAction with false.
 */
public class DeviceInfoCallback implements DeviceEventListener {
    public final BaseWatchConnection owner;

    public DeviceInfoCallback(BaseWatchConnection deviceAdapter) {
        owner = deviceAdapter;
    }

    @Override
    public void onEvent(BluetoothDevice device, BaseError baseError) {
        Log2.error("Bluetooth_watch", "-getDeviceInfo- onErrCode = " + baseError);
        // Transport errors are reported to the owner before the connect action is queued.
        BaseWatchConnection.replyWith(owner, baseError);
        CommandQueue commandQueue2 = owner.commandQueue;
        commandQueue2.enqueue(commandQueue2.new DeviceConnectAction(device, false));
    }

    @Override
    public void onReply(BluetoothDevice device, CommandBase inquiryType) {
        Log2.debug("Bluetooth_watch", "-getDeviceInfo- cmd = " + inquiryType);

        BaseError result = null;
        if (inquiryType.status == 0) {
            TargetInfoCommand r = (TargetInfoCommand) inquiryType;
            if (r.response != null) {
                DeviceRegistry deviceRegistry = owner.deviceStore;
                DeviceStatus entry = deviceRegistry.getEntry(device);
                // Only the exact value 0x01 counts as a mandatory upgrade.
                boolean mandatoryUpgrade = r.response.mandatoryUpgradeFlag == 0x01;
                // A device without a registry entry gets a new one.
                if (entry == null) {
                    entry = new DeviceStatus();
                }
                // Fields are copied one by one into the model type, so a field added to the
                // response is lost unless it is copied here.
                app.bt.rcsp.model.DeviceInfo deviceInfo1 = new app.bt.rcsp.model.DeviceInfo();
                app.bt.rcsp.response.DeviceInfo deviceInfo2 = r.response;
                deviceInfo1.deviceName = deviceInfo2.deviceName;
                deviceInfo1.firmwareVersion = deviceInfo2.firmwareVersion;
                deviceInfo1.protocolVersion = deviceInfo2.protocolVersion;
                deviceInfo1.sendPacketSize = deviceInfo2.sendPacketSize;
                deviceInfo1.receivePacketSize = deviceInfo2.receivePacketSize;
                deviceInfo1.classicAddress = deviceInfo2.classicAddress;
                deviceInfo1.bleAddress = deviceInfo2.bleAddress;
                deviceInfo1.platformType = deviceInfo2.platformType;
                deviceInfo1.vendorId = deviceInfo2.vendorId;
                deviceInfo1.productId = deviceInfo2.productId;
                deviceInfo1.uniqueId = deviceInfo2.uniqueId;
                deviceInfo1.deviceType = deviceInfo2.deviceType;
                deviceInfo1.chipType = deviceInfo2.chipType;
                deviceInfo1.featureFlags = deviceInfo2.featureFlags;
                deviceInfo1.workMode = deviceInfo2.workMode;
                deviceInfo1.languageCode = deviceInfo2.languageCode;
                deviceInfo1.batteryLevel = deviceInfo2.batteryLevel;
                deviceInfo1.volume = deviceInfo2.volume;
                deviceInfo1.maxVolume = deviceInfo2.maxVolume;
                deviceInfo1.mandatoryUpgradeFlag = deviceInfo2.mandatoryUpgradeFlag;
                deviceInfo1.upgradeState = deviceInfo2.upgradeState;
                deviceInfo1.bootloaderVersion = deviceInfo2.bootloaderVersion;
                deviceInfo1.hardwareVersion = deviceInfo2.hardwareVersion;
                deviceInfo1.softwareVersion = deviceInfo2.softwareVersion;
                deviceInfo1.serialNumber = deviceInfo2.serialNumber;
                deviceInfo1.customVersion = deviceInfo2.customVersion;
                deviceInfo1.projectCode = deviceInfo2.projectCode;
                deviceInfo1.otaMode = deviceInfo2.otaMode;
                deviceInfo1.backupMode = deviceInfo2.backupMode;
                deviceInfo1.bleOnly = deviceInfo2.bleOnly;
                deviceInfo1.gameMode = deviceInfo2.gameMode;
                deviceInfo1.emitterSupported = deviceInfo2.emitterSupported;
                deviceInfo1.emitterState = deviceInfo2.emitterState;
                deviceInfo1.audioMode = deviceInfo2.audioMode;
                deviceInfo1.channelCount = deviceInfo2.channelCount;
                deviceInfo1.firmwareState = deviceInfo2.firmwareState;
                deviceInfo1.card0Supported = deviceInfo2.card0Supported;
                deviceInfo1.card1Supported = deviceInfo2.card1Supported;
                deviceInfo1.card2Supported = deviceInfo2.card2Supported;
                deviceInfo1.usbSupported = deviceInfo2.usbSupported;
                deviceInfo1.lineInSupported = deviceInfo2.lineInSupported;
                deviceInfo1.radioSupported = deviceInfo2.radioSupported;
                deviceInfo1.lightSupported = deviceInfo2.lightSupported;
                deviceInfo1.alarmSupported = deviceInfo2.alarmSupported;
                deviceInfo1.equalizerSupported = deviceInfo2.equalizerSupported;
                deviceInfo1.connectionCount = deviceInfo2.connectionCount;
                entry.deviceInfo = deviceInfo1;
                entry.isMandatoryUpgrade = mandatoryUpgrade;

                // The entry is stored before loadDeviceInfo runs, so the registry already holds
                // the new info during that call.
                deviceRegistry.putEntry(device, entry);

                owner.loadDeviceInfo(device);
                // Success returns here, skipping the error reply and the connect action.
                return;

            } else {
                // A missing response gives code 30 and a nonzero status gives code 32. Both carry
                // the command's op code.
                BaseError errCode = new BaseError(30, "Rcsp data format error.");
                errCode.opCode = inquiryType.opCode;
                result = errCode;
            }
        } else {
            BaseError errCode = new BaseError(32, "Device returned a bad status.");
            errCode.opCode = inquiryType.opCode;
            result = errCode;
        }
        if (result != null) {
            BaseWatchConnection.replyWith(owner, result);
        }

        // Reached only on failure, after the error reply.
        CommandQueue commandQueue2 = owner.commandQueue;
        commandQueue2.enqueue(commandQueue2.new DeviceConnectAction(device, false));
    }
}
