package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import app.bt.handler.BaseWatchConnection;
import c.c.e.packet.PacketInfo;
import c.c.e.packet.model.BaseError;
import app.bt.util.ByteUtils;
import app.bt.util.DeviceUtils;
import app.bt.util.Log2;
import app.text.StringBuilderHelper;
import app.util.BluetoothUtils;

import java.util.Locale;

/**
 * Queued event carrying bytes received from a device. It is run once for each registered callback,
 * and each callback must be a CallbackOwner.
 */
public class DeviceDataCallback extends CallbackQueue.QueueCallback {
   public final BluetoothDevice device;
   public final byte[] data;

   public DeviceDataCallback(CallbackQueue callbackQueue, BluetoothDevice bluetoothDevice, byte[] byteArray) {
      super(null);
      device = bluetoothDevice;
      data = byteArray;
   }

   @Override
   public void dispatch(ProfileCallback callback) {
      BluetoothDevice device = this.device;
      byte[] data = this.data;
      CallbackOwner owner = (CallbackOwner) callback;
      Log.w("zzc", StringBuilderHelper.of("-onReceiveData- device = ").append(BluetoothUtils.getDeviceDesc(device)).toString());
      // Events from any device other than the owner's connectedDevice are logged above and then
      // dropped.
      if (BluetoothUtils.isSameDevice(device, owner.this$0.connectedDevice)) {
         BaseWatchConnection connection = owner.this$0;
         Log2.log("Bluetooth_watch",
                 String.format(Locale.getDefault(), "-notifyReceiveDeviceData- device = %s, data = [%s]",
                 DeviceUtils.printDeviceInfo(device), ByteUtils.toHexString(data)));
         if (device != null && data != null) {
            BluetoothDevice deviceInUse = connection.deviceInUse;
            // Data from a device other than deviceInUse is reported as error 36 and is not
            // delivered.
            if (!DeviceUtils.deviceEquals(device, deviceInUse)) {
               BaseError error = new BaseError(36, "The device is not currently in use.");
               connection.callbackManager.reportError(connection.deviceInUse, error);
            } else if (connection.dataListener != null) {
               PacketInfo packet = new PacketInfo();
               packet.device = deviceInUse;
               packet.type = 1;
               packet.data = data;
               connection.dataListener.onDataReceived(packet);
            }
         } else {
            // A null device or null data is reported as error 29.
            BaseError error = new BaseError(29, "param is error.");
            connection.callbackManager.reportError(connection.deviceInUse, error);
         }
      }
   }
}
