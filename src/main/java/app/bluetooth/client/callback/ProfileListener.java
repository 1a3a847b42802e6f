/*
 * Callbacks for a profile proxy connecting or disconnecting, a device's connection type and bond
 * changes, service UUIDs found on a device, and RSSI updates.
 */
package app.bluetooth.client.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.ParcelUuid;

public interface ProfileListener {
  void onProfileStateChanged(boolean connected, int state, BluetoothProfile proxy);
  void onConnectionStateChanged(BluetoothDevice device, int type);
  void onBondStateChanged(BluetoothDevice device, int bond);
  void onServiceUuidsFound(BluetoothDevice device, ParcelUuid[] uuids);
  void onRssiUpdated(BluetoothDevice device, int rssi);
}
