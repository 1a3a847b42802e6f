/*
 * Holds the gatt and status of a service discovery callback and passes them to
 * onServicesDiscovered on each listener when the dispatcher's main-thread runner executes.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothGatt;

import app.bluetooth.client.callback.GattEventCallback;

public class ServicesDiscoveredEvent extends GattEventDispatcher.EventTask {
  public final BluetoothGatt gatt;
  public final int status;

  public ServicesDiscoveredEvent(GattEventDispatcher dispatcher, BluetoothGatt gatt, int status) {
    this.gatt = gatt;
    this.status = status;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onServicesDiscovered(gatt, status);
  }
}
