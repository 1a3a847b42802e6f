/*
 * Declares the client-side Bluetooth operations the rest of the code calls. These cover adding and
 * removing ClientEventAdapter listeners, reading adapter and per-device state, connecting to a
 * BluetoothDevice or opening its BluetoothGatt, requesting an MTU, sending raw bytes, bonding,
 * disconnecting and releasing the client. Only signatures appear here, so each boolean result and
 * int state takes its meaning from the implementing class.
 */
package app.bluetooth.client;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import app.bluetooth.client.event.ClientEventAdapter;
import app.error.ClientSettings;
import app.error.history.HistoryRecord;

public interface GattClient {
  boolean registerListener(ClientEventAdapter adapter);
  boolean unregisterListener(ClientEventAdapter adapter);
  int getState();
  boolean isEnabled();
  boolean isInitialized();
  boolean isSupported();
  boolean isConnected();
  boolean isSppConnected(BluetoothDevice device);
  BluetoothDevice getActiveDevice();
  int getConnectionState(BluetoothDevice device);
  boolean connect(BluetoothDevice device);
  boolean connectWithMode(BluetoothDevice device, int mode);
  BluetoothGatt openGatt(BluetoothDevice device);
  boolean scheduleAfter(long delay);
  boolean isExpired(long delay);
  boolean requestMtu(BluetoothDevice device, int mtu);
  boolean sendData(BluetoothDevice device, byte[] data);
  boolean scheduleTimeout(int timeWait, long expiry);
  void clearCache();
  boolean createBond(BluetoothDevice device);
  void disconnect(BluetoothDevice device);
  HistoryRecord getDeviceInfo(BluetoothDevice device);
  String lookupAddress(String address);
  ClientSettings getSettings();
  void release();
}
