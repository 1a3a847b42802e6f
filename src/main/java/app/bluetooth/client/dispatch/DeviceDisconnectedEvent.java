/*
 * Stores only the disconnected device; GattEventDispatcher's runner later passes it to
 * onDeviceDisconnected on each listener.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.callback.GattEventCallback;

public class DeviceDisconnectedEvent extends GattEventDispatcher.EventTask {
  public final BluetoothDevice device;

  public DeviceDisconnectedEvent(GattEventDispatcher dispatcher, BluetoothDevice device) {
    this.device = device;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onDeviceDisconnected(device);
  }
}
