/*
 * Holds a device and its bond state until the main-thread runner passes them, unchanged, to
 * onBondStateChanged on each GattEventCallback listener.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.callback.GattEventCallback;

public class BondStateEvent extends GattEventDispatcher.EventTask {
  public final BluetoothDevice device;
  public final int bondState;

  public BondStateEvent(GattEventDispatcher dispatcher, BluetoothDevice device, int bondState) {
    this.device = device;
    this.bondState = bondState;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onBondStateChanged(device, bondState);
  }
}
