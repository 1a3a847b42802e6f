/*
 * Tears down the Bluetooth stack and rebuilds it when dispatched to the controller's callback. It
 * unhooks the controller's listeners and clears its queues, handlers and cached state. It then
 * releases the shared helper, sets both singletons to null and calls getInstance, so a fresh
 * controller, helper and callback are created.
 */
package app.bluetooth;

import app.ble.parse.CommandQueue;
import app.ble.parse.DeviceRegistry;
import app.ble.parse.OperationCache;

import app.sdcard.ManagerHub;

public class ReleaseTask extends CallbackQueue.QueueCallback {

    public final boolean skipRelease;

    public ReleaseTask(CallbackQueue callbackQueue, boolean skipRelease) {
        super(null);
        this.skipRelease = skipRelease;
    }

    @Override
    public void dispatch(ProfileCallback profileCallback) {
        BluetoothController.ControllerCallback owner = (BluetoothController.ControllerCallback) profileCallback;
        // Teardown runs only when skipRelease is false; true does nothing.
        if (!skipRelease) {
            // Tear down the controller and helper, then create a fresh controller.
            BluetoothController controller = owner.controller;
            ManagerHub hub = ManagerHub.getInstance();
            hub.enabled = false;
            controller.removeListener(hub.callback);
            controller.removeListener(controller.connectionCallback);
            controller.switchDevice(null);
            CommandQueue commandQueue = controller.commandQueue;
            commandQueue.listeners.clear();
            commandQueue.handler.removeCallbacksAndMessages(null);
            controller.parser.buffer.clear();
            // Cleared before the rebuild below, whose constructor calls
            // DeviceRegistry.getInstance.
            DeviceRegistry.instance = null;
            controller.mainHandler.removeCallbacksAndMessages(null);
            controller.resetState();
            // The cache is created if it is missing, so its operations list can be cleared without
            // a null check.
            if (OperationCache.instance == null) {
                synchronized (OperationCache.class) {
                    if (OperationCache.instance == null) {
                        OperationCache.instance = new OperationCache();
                    }
                }
            }
            OperationCache.instance.operations.clear();
            BluetoothHelper helper = controller.helper;
            ProfileCallback callback = controller.callback;
            CallbackQueue callbackQueue = helper.callbackQueue;
            if (callback != null) {
                // The controller's own callback is removed first; the full clear below also drops
                // any other registered callbacks.
                callbackQueue.callbacks.remove(callback);
            }
            BluetoothHelper releasedHelper = controller.helper;
            releasedHelper.bluetoothOp.unregisterListener(releasedHelper.bluetoothListener);
            releasedHelper.bluetoothOp.release();
            releasedHelper.connectClient.listeners.remove(releasedHelper.clientListener);
            releasedHelper.connectClient.handler.removeCallbacksAndMessages(null);
            releasedHelper.devices.clear();
            releasedHelper.handler.removeCallbacksAndMessages(null);
            CallbackQueue helperQueue = releasedHelper.callbackQueue;
            helperQueue.callbacks.clear();
            helperQueue.handler.removeCallbacksAndMessages(null);
            // Both singletons must be null before getInstance; otherwise it would return the old
            // controller, and a new constructor would reuse the released helper.
            BluetoothHelper.instance = null;
            BluetoothController.instance = null;
            // The new controller registers a new callback on the new helper's queue and starts the
            // BluetoothService again.
            BluetoothController.getInstance();
        }
    }
}
