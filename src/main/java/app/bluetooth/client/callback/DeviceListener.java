/*
 * Device callbacks for a read, changed bytes under a UUID, and a device detaching;
 * DeviceEventDispatcher implements and relays all three.
 */
package app.bluetooth.client.callback;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public interface DeviceListener {
  void onDataRead(BluetoothDevice device, UUID uuid, int size);
  void onDataChanged(BluetoothDevice device, UUID serviceUuid, byte[] value);
  void onDeviceDetached(BluetoothDevice device);
}
