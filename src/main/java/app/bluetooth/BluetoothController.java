/*
 * Runs the app's Bluetooth connection flow as a lazily created singleton built on WatchOpImpl. The
 * constructor makes sure a BluetoothHelper singleton exists, registers its own ControllerCallback
 * on the helper's callback queue, starts the BluetoothService and adopts a device that is already
 * connected. Queued tasks reach the controller through that callback. connectDevice picks a
 * connection way before handing the device to the helper's bluetoothOp.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import app.ble.parse.DeviceRegistry;
import app.bt.handler.WatchOpImpl;
import app.error.history.HistoryRecord;
import app.connect.service.BluetoothService;
import app.bluetooth.util.DeviceUtils;

import com.pelberen.band.ProfitApp;

public class BluetoothController extends WatchOpImpl {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built controller to
     * other threads; ReleaseTask sets it to null to force a rebuild.
     */
    public static volatile BluetoothController instance;

    public static BluetoothController getInstance() {
        if (instance == null) {
            synchronized (BluetoothController.class) {
                if (instance == null) {
                    instance = new BluetoothController(2);
                }
            }
        }
        return instance;
    }

    public final BluetoothService bluetoothService;
    public BluetoothHelper helper;
    public final DeviceRegistry registry;
    public final ProfileCallback callback;

    public BluetoothDevice targetDevice;

    public BluetoothController(int connectionStatus) {
        super(connectionStatus);
        if (BluetoothHelper.instance == null) {
            synchronized (BluetoothHelper.class) {
                if (BluetoothHelper.instance == null) {
                    BluetoothHelper.instance = new BluetoothHelper();
                }
            }
        }
        this.helper = BluetoothHelper.instance;
        this.registry = DeviceRegistry.getInstance();
        this.callback = new ControllerCallback(this);

        // The context is filled in before BluetoothService.getInstance is called, so that call
        // always sees a non-null appContext field.
        if (BluetoothService.appContext == null) {
            BluetoothService.appContext = ProfitApp.instance;
        }
        this.bluetoothService = BluetoothService.getInstance();
        CallbackQueue callbackQueue = helper.callbackQueue;
        if (callback != null && !callbackQueue.callbacks.contains(callback)) {
            callbackQueue.callbacks.add(callback);
        }
        bluetoothService.start();

        // A device the helper already reports as connected becomes the target, which logs it and
        // reports status 1 through setTargetDevice.
        if (helper.getConnectedDevice() != null
                && helper.isDeviceConnected(helper.getConnectedDevice().getAddress())) {
            setTargetDevice(helper.getConnectedDevice());
        }
    }

    public void connectDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            int type = bluetoothDevice.getType();
            // Way 0 stays unchanged for LE-only and classic-only devices; only unknown or
            // dual-mode types are probed.
            int connectWay = 0;
            if (type == BluetoothDevice.DEVICE_TYPE_UNKNOWN || type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                // A connected device gets way 1 only when SPP is up on it; a disconnected one
                // reuses the way stored in its history record, or keeps 0 if there is no record.
                if (helper.bluetoothOp.getConnectionState(bluetoothDevice) == BluetoothProfile.STATE_CONNECTED) {
                    if (helper.bluetoothOp.isSppConnected(bluetoothDevice)) {
                        connectWay = 1;
                    }
                } else {
                    HistoryRecord record = helper.bluetoothOp.getDeviceInfo(bluetoothDevice);
                    if (record != null) {
                        connectWay = record.connectWay;
                    }
                }
                if (connectWay == 1) {
                    // Prefer the mapped classic device when it is not a BLE or dual-mode device.
                    String address = helper.bluetoothOp.lookupAddress(bluetoothDevice.getAddress());
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        BluetoothDevice mappedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                        if (mappedDevice != null
                                && mappedDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE
                                && mappedDevice.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
                            bluetoothDevice = mappedDevice;
                        }
                    }
                }
            }
            // Reached for every non-null device, with the possibly swapped device and the chosen
            // way.
            helper.bluetoothOp.connectWithMode(bluetoothDevice, connectWay);
        }
    }

    public final void setTargetDevice(BluetoothDevice bluetoothDevice) {
        // Repeated calls with the same address are ignored, so the log and status report happen
        // once per change.
        if (!DeviceUtils.sameAddress(bluetoothDevice, targetDevice)) {
            targetDevice = bluetoothDevice;
            Log.i(
                    "Bluetooth_watch",
                    new StringBuilder("-setTargetDevice- device = ")
                            .append(DeviceUtils.format(bluetoothDevice))
                            .append(", connectedDevice = ")
                            .append(DeviceUtils.format(connectedDevice)).toString());
            // Clearing the target to null logs the change but reports no status.
            if (bluetoothDevice != null) {
                onConnectionStatusChanged(bluetoothDevice, 1);
            }
        }
    }

    /**
     * Registered on the helper's callback queue; queued tasks cast the callback to this type to
     * reach the controller.
     */
    public static class ControllerCallback extends ProfileCallback {
        public final BluetoothController controller;

        public ControllerCallback(BluetoothController controller) {
            this.controller = controller;
        }
    }
}
