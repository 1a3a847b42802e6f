/*
 * Keeps the gatt, status and new state of a connection change so the main-thread runner can hand
 * them, in that order, to each listener's onConnectionStateChange.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothGatt;

import app.bluetooth.client.callback.GattEventCallback;

public class ConnectionStateEvent extends GattEventDispatcher.EventTask {
  public final BluetoothGatt gatt;
  public final int status;
  public final int newState;

  public ConnectionStateEvent(GattEventDispatcher dispatcher, BluetoothGatt gatt, int status, int newState) {
    this.gatt = gatt;
    this.status = status;
    this.newState = newState;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onConnectionStateChange(gatt, status, newState);
  }
}
