package app.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Queued disconnect event. A null device is ignored; otherwise status 0 is reported once per
 * registered callback.
 */
public class DeviceDisconnectCallback extends CallbackQueue.QueueCallback {
   public final BluetoothDevice device;

   public DeviceDisconnectCallback(CallbackQueue callbackQueue, BluetoothDevice bluetoothDevice) {
      super(null);
      device = bluetoothDevice;
   }

   @Override
   public void dispatch(ProfileCallback callback) {
      BluetoothController.ControllerCallback owner = (BluetoothController.ControllerCallback) callback;
      if (device != null) {
         owner.controller.onConnectionStatusChanged(device, 0);
      }
   }
}
