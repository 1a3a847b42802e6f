package app.bluetooth;

import app.ble.parse.CommandQueue;
import app.ble.parse.DeviceRegistry;
import app.ble.parse.ParseCache;

import app.manager.ManagerHub;

public class ReleaseTask extends CallbackQueue.QueueCallback {

    public final boolean shouldRelease;

    public ReleaseTask(CallbackQueue callbackQueue, boolean flag) {
        super(null);
        shouldRelease = flag;
    }

    @Override
    public void dispatch(ProfileCallback acallback2) {
        boolean flag = shouldRelease;
        // The cast assumes the callback is a ControllerCallback.
        BluetoothController.ControllerCallback upper = (BluetoothController.ControllerCallback) acallback2;
        // Teardown runs only when shouldRelease is false; true does nothing.
        if (!flag) {
            // Tear down the controller and helper, then create a fresh controller.
            BluetoothController controller = upper.controller;
            ManagerHub hub = ManagerHub.getInstance();
            hub.enabled = false;
            controller.unregisterCallback(hub.callback);
            controller.unregisterCallback(controller.rcspCallback);
            controller.setConnectedDevice(null);
            CommandQueue commandQueue = controller.commandQueue;
            commandQueue.pending.clear();
            commandQueue.handler.removeCallbacksAndMessages(null);
            controller.parser.buffer.clear();
            // Clearing the registry instance makes the next getInstance build a fresh one.
            DeviceRegistry.instance = null;
            controller.mainHandler.removeCallbacksAndMessages(null);
            controller.resetState();
            // The cache is created if absent so it can be cleared.
            if (ParseCache.instance == null) {
                synchronized (ParseCache.class) {
                    if (ParseCache.instance == null) {
                        ParseCache.instance = new ParseCache();
                    }
                }
            }
            ParseCache.instance.entries.clear();
            BluetoothHelper helper = controller.helper;
            ProfileCallback callback = controller.callback;
            CallbackQueue callbackQueue = helper.callbackQueue;
            // The controller's own callback is removed before the helper queue is cleared
            // completely.
            if (callback != null) {
                callbackQueue.callbacks.remove(callback);
            }
            BluetoothHelper releasedHelper = controller.helper;
            releasedHelper.bluetoothOp.unregisterListener(releasedHelper.bluetoothListener);
            releasedHelper.bluetoothOp.release();
            releasedHelper.connectClient.removeListener(releasedHelper.clientListener);
            releasedHelper.connectClient.destroy();
            releasedHelper.devices.clear();
            releasedHelper.handler.removeCallbacksAndMessages(null);
            CallbackQueue helperQueue = releasedHelper.callbackQueue;
            helperQueue.callbacks.clear();
            helperQueue.handler.removeCallbacksAndMessages(null);
            // Both singletons must be null before getInstance, or the constructor would reuse the
            // old helper or return the old controller.
            BluetoothHelper.instance = null;
            BluetoothController.instance = null;
            BluetoothController.getInstance();
        }
    }
}
