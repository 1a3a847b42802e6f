/*
 * Keeps the gatt and status of a completed reliable write so the main-thread runner can pass them
 * to onReliableWriteCompleted on each GattEventCallback.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothGatt;

import app.bluetooth.client.callback.GattEventCallback;

public class ReliableWriteEvent extends GattEventDispatcher.EventTask {
  public final BluetoothGatt gatt;
  public final int status;

  public ReliableWriteEvent(GattEventDispatcher dispatcher, BluetoothGatt gatt, int status) {
    this.gatt = gatt;
    this.status = status;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onReliableWriteCompleted(gatt, status);
  }
}
