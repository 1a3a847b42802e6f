/*
 * Routes one received byte array to the watch connection that owns the matching callback. Data for
 * another device is ignored; data for the owner's device is checked and then either wrapped in a
 * PacketInfo for the data listener or reported as a parse error on the command queue.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import app.bt.handler.BaseWatchConnection;
import c.c.e.packet.PacketInfo;
import c.c.e.packet.model.BaseError;
import app.bluetooth.util.ByteUtils;
import app.bluetooth.util.DeviceUtils;
import app.bluetooth.util.WatchLog;

import java.util.Locale;

/**
 * Queued event carrying bytes received from a device. It is run once for each registered callback,
 * and each callback must be a BluetoothController.ControllerCallback.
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
      BluetoothController.ControllerCallback owner = (BluetoothController.ControllerCallback) callback;
      Log.w("zzc", new StringBuilder("-onReceiveData- device = ").append(DeviceUtils.format(device)).toString());
      // Only the callback whose controller is bound to this device handles the data; every other
      // registered callback ignores it.
      if (DeviceUtils.sameAddress(device, owner.controller.connectedDevice)) {
         BaseWatchConnection connection = owner.controller;
         WatchLog.debug("Bluetooth_watch",
                 String.format(Locale.getDefault(), "-notifyReceiveDeviceData- device = %s, data = [%s]",
                 DeviceUtils.format(device), ByteUtils.toHex(data)));
         // A null device or null data is reported as error 29 in the else branch; a device that no
         // longer matches the one in use gives error 36.
         if (device != null && data != null) {
            BluetoothDevice deviceInUse = connection.connectedDevice;
            if (!DeviceUtils.sameAddress(device, deviceInUse)) {
               BaseError error = new BaseError(36, "The device is not currently in use.");
               connection.commandQueue.onParseError(connection.connectedDevice, error);
            } else if (connection.dataListener != null) {
               PacketInfo packet = new PacketInfo();
               packet.device = deviceInUse;
               packet.type = 1;
               packet.recvData = data;
               connection.dataListener.onDataReceived(packet);
            }
         } else {
            BaseError error = new BaseError(29, "param is error.");
            connection.commandQueue.onParseError(connection.connectedDevice, error);
         }
      }
   }
}
