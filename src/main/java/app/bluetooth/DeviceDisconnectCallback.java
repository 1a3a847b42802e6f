package app.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Queued disconnect event. A null device is ignored; otherwise onDeviceDisconnect runs once per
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
      BluetoothDevice device = this.device;
      CallbackOwner owner = (CallbackOwner) callback;
      if (device != null) {
         owner.this$0.onDeviceDisconnect(device);
      }
   }
}
