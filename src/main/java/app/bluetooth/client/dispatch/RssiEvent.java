/*
 * Holds a device, its RSSI and a status. On the main thread it calls the added onRssiChanged
 * callback, not the platform's onReadRemoteRssi, on each listener.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.callback.GattEventCallback;

public class RssiEvent extends GattEventDispatcher.EventTask {
  public final BluetoothDevice device;
  public final int rssi;
  public final int status;

  public RssiEvent(GattEventDispatcher dispatcher, BluetoothDevice device, int rssi, int status) {
    this.device = device;
    this.rssi = rssi;
    this.status = status;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onRssiChanged(device, rssi, status);
  }
}
