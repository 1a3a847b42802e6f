/*
 * Callbacks for scan state flags, changes to a device's state or info given as a DeviceState, and
 * connection parameters becoming ready, reported through ErrorInfo.
 */
package app.bluetooth.client.callback;

import android.bluetooth.BluetoothDevice;

import app.error.ErrorInfo;
import app.error.state.DeviceState;

public interface ConnectionListener {
  void onScanStateChanged(boolean status, boolean state);
  void onDeviceStateChanged(BluetoothDevice device, DeviceState deviceState);
  void onDeviceInfoChanged(BluetoothDevice device, DeviceState deviceState);
  void onConnectionParamsReady(ErrorInfo errorInfo);
}
