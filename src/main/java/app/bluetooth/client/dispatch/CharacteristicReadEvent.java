/*
 * Captures a characteristic read callback so GattEventDispatcher can replay it later on the main
 * thread as onCharacteristicRead. The characteristic is held by reference, so listeners see the
 * value it holds when the event runs, not when it was queued.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.bluetooth.client.callback.GattEventCallback;

public class CharacteristicReadEvent extends GattEventDispatcher.EventTask {
  public final BluetoothGatt gatt;
  public final BluetoothGattCharacteristic characteristic;
  public final int status;

  public CharacteristicReadEvent(GattEventDispatcher dispatcher, BluetoothGatt gatt,
      BluetoothGattCharacteristic characteristic, int status) {
    this.gatt = gatt;
    this.characteristic = characteristic;
    this.status = status;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onCharacteristicRead(gatt, characteristic, status);
  }
}
