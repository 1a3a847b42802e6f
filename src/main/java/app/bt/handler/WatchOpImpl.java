/*
 * Adds connection handling and file sync to BaseWatchConnection. A connection status change
 * switches or clears the current device and reloads its info. Queue callbacks become events posted
 * on a BleController. In mode 1 an enabled link starts a sync: external flash info is fetched
 * first if missing, then a FatSession or FileTransferSession starts depending on its system field.
 * The running session is stopped when the link is enabled again, or when the current device's
 * status becomes 0 or 2.
 */
package app.bt.handler;

import android.bluetooth.BluetoothDevice;

import app.protocol.command.reset.ResetAck;
import app.protocol.command.reset.ResetCommand;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.sdk.protocol.packet.parameter.ExternalFlashIoCtrlParam;
import app.sdk.protocol.packet.bean.DeviceInfo;
import app.telvavio.response.ExternalFlashMsgResponse;
import app.sdk.protocol.packet.bean.DeviceStatus;
import app.ble.parse.BleController;
import app.ble.parse.ConnectionChangedEvent;
import app.ble.parse.ConnectionStateAction;
import app.ble.parse.DataEvent;
import app.ble.parse.DeviceEvent;
import app.ble.parse.DeviceNameAction;
import app.ble.parse.ErrorEvent;
import app.bt.parse.ExtFlashStatusEvent;
import app.ble.parse.ResponseEvent;
import c.c.e.protocol.callback.DeviceCallbackAdapter;
import c.c.e.protocol.callback.DeviceEventListener;
import c.c.e.protocol.command.CommandHandler;
import app.session.fat.FatSession;
import app.session.transfer.FileTransferSession;
import app.bluetooth.util.DeviceUtils;
import app.bluetooth.util.WatchLog;
import app.sdcard.ManagerHub;

import java.util.Locale;

public abstract class WatchOpImpl extends BaseWatchConnection {

    /**
     * Fixed at construction. 1 registers connectionCallback and allows sync, 2 only registers with
     * ManagerHub, and other values do neither.
     */
    public final int mode;
    public final BleController opResults;
    /**
     * The running sync session, or null; startSync replaces it and cancelSync clears it.
     */
    public CommandHandler syncTask;

    /**
     * Turns queue callbacks into events on opResults; it is registered only in mode 1.
     */
    public final DeviceCallbackAdapter connectionCallback = new DeviceCallbackAdapter() {

        @Override
        public void onReply(BluetoothDevice device, ExternalFlashMsgResponse msg) {
            if (msg != null) {
                int sysStatus = msg.sysStatus;
                // A zero sysStatus posts no event.
                if (sysStatus != 0) {
                    opResults.post(new ExtFlashStatusEvent(opResults, device, sysStatus));
                }
            }
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            opResults.post(new DeviceEvent(opResults, device));
        }

        @Override
        public void onEnabled(BluetoothDevice device, boolean enabled) {
            WatchLog.error("WatchOpImpl", "-onRcspInit- device = " + DeviceUtils.format(device) + ", isInit = " + enabled);
            opResults.post(new ConnectionChangedEvent(opResults, device, enabled));
            // Any running session is stopped before startSync may replace it.
            if (enabled) {
                cancelSync();
                startSync(WatchOpImpl.this, device);
            }
        }

        @Override
        public void onCommandReply(BluetoothDevice device, CommandBase command) {
            opResults.post(new DataEvent(opResults, device, command));
            // Besides the DataEvent, opcode 26 with op 3 and watchOp 2 also posts a
            // DeviceNameAction carrying param.filePath.
            if (command.opCode == 26 && command instanceof ResetCommand) {
                ExternalFlashIoCtrlParam param = ((ResetCommand) command).param;
                if (param.op == 3 && param.watchOp == 2) {
                    opResults.post(new DeviceNameAction(opResults, device, param.filePath));
                }
            }
        }

        @Override
        public void onCommandResult(BluetoothDevice device, CommandBase command) {
            opResults.post(new ResponseEvent(opResults, device, command));
        }

        @Override
        public void onParseError(BluetoothDevice device, BaseError error) {
            opResults.post(new ErrorEvent(opResults, device, error));
        }
    };

    /**
     * Returns quietly unless mode is 1 and the device's info has supportsRcsp. With no stored
     * flash info it requests it and returns; ExtFlashCallback calls back here on success. A
     * non-zero sysStatus stops here, system 0 selects FatSession, and any other system value
     * selects FileTransferSession.
     */
    public static void startSync(WatchOpImpl impl, BluetoothDevice device) {
        if (impl.mode != 1) {
            return;
        }
        DeviceInfo info = impl.deviceStore.getInfo(device);
        if (info == null || !info.supportsRcsp) {
            return;
        }
        DeviceStatus status = impl.deviceStore.getEntry(device);
        ExternalFlashMsgResponse msg = status == null ? null : status.extFlashMsg;
        // 先获取Flash信息
        if (null == msg) {
            DeviceEventListener callback = new ExtFlashCallback(impl);
            impl.sendCommand(new ResetAck(), 2000, new RetryCallback(impl, 2000,
                    callback));
            return;
        }
        if (msg.sysStatus != 0) {
            return;
        }
        if (msg.system == 0) {
            impl.syncTask = new FatSession(impl, impl.opResults);
        } else {
            impl.syncTask = new FileTransferSession(impl, impl.opResults);
        }
        impl.syncTask.start();
    }

    public final void cancelSync() {
        if (syncTask != null) {
            syncTask.stop();
            syncTask = null;
        }
    }

    public WatchOpImpl(int mode) {
        this.mode = mode;
        opResults = new BleController();
        // No device is current yet, so addListener sends no immediate onConnected here.
        if (mode == 1) {
            addListener(connectionCallback);
            ManagerHub.getInstance().register(this);
        } else if (mode == 2) {
            ManagerHub.getInstance().register(this);
        }
    }

    @Override
    public void onConnectionStatusChanged(BluetoothDevice device, int status) {
        BluetoothDevice connected = connectedDevice;
        WatchLog.info("WatchOpImpl", "-notifyBtDeviceConnection- device = " + DeviceUtils.format(device) + ", connectedDevice = " + DeviceUtils.format(connected) + ", status = " + status);
        // The session stops only for a status about the current device that is 0 or 2.
        if (DeviceUtils.sameAddress(device, connected) && (status == 2 || status == 0)) {
            cancelSync();
        }
        WatchLog.warn("Bluetooth_watch", String.format(Locale.getDefault(), "-notifyBtDeviceConnection- device = %s, status = %d",
                DeviceUtils.format(device),
                status
        ));
        // Every status change is queued before the device is handled.
        commandQueue.post(new ConnectionStateAction(commandQueue, device, status));
        // Statuses 1 and 4 switch to the device, drop its cached record and reload its info. 0 and
        // 2 clear the current device. Any other value does nothing more; for example, 3 returns
        // after the queue post alone.
        if (status != 0) {
            if (status == 1) {
                switchDevice(device);
                deviceStore.removeEntry(device);
                loadDeviceInfo(device);
                return;
            } else if (status != 2) {
                if (status != 4) {
                    return;
                }
                switchDevice(device);
                deviceStore.removeEntry(device);
                loadDeviceInfo(device);
                return;
            }
        }

        // Clears the current device and its connection whichever device reported the status, then
        // drops the reporting device's record.
        switchDevice(null);
        deviceStore.removeEntry(device);
    }
}
