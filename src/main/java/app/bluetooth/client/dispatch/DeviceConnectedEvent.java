/*
 * Stores a device and status from a connect callback, then replays them as onDeviceConnected on
 * each GattEventCallback listener on the main thread.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.callback.GattEventCallback;

public class DeviceConnectedEvent extends GattEventDispatcher.EventTask {
  public final BluetoothDevice device;
  public final int status;

  public DeviceConnectedEvent(GattEventDispatcher dispatcher, BluetoothDevice device, int status) {
    this.device = device;
    this.status = status;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onDeviceConnected(device, status);
  }
}
