/*
 * Holds the gatt, the MTU and a status from an MTU callback. When GattEventDispatcher's runner
 * executes, it passes them unchanged to onMtuChanged on each listener.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothGatt;

import app.bluetooth.client.callback.GattEventCallback;

public class MtuChangedEvent extends GattEventDispatcher.EventTask {
  public final BluetoothGatt gatt;
  public final int mtu;
  public final int status;

  public MtuChangedEvent(GattEventDispatcher dispatcher, BluetoothGatt gatt, int mtu, int status) {
    this.gatt = gatt;
    this.mtu = mtu;
    this.status = status;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onMtuChanged(gatt, mtu, status);
  }
}
