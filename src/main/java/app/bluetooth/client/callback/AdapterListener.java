/*
 * Callbacks for the adapter's enabled and connected flags, connection parameters reported with
 * ErrorInfo, and a device's RSSI reading.
 */
package app.bluetooth.client.callback;

import android.bluetooth.BluetoothDevice;

import app.error.ErrorInfo;

public interface AdapterListener {
  void onAdapterEnabledChanged(boolean enabled, boolean connected);
  void onConnectionParamsUpdated(BluetoothDevice device, ErrorInfo errorInfo);
  void onDeviceRssiRead(BluetoothDevice device, int rssi);
}
