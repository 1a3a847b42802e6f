/*
 * Captures a characteristic write callback for replay as onCharacteristicWrite on each listener on
 * the main thread. Because the characteristic object is kept by reference, its contents are read
 * at dispatch time, not at capture.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.bluetooth.client.callback.GattEventCallback;

public class CharacteristicWriteEvent extends GattEventDispatcher.EventTask {
  public final BluetoothGatt gatt;
  public final BluetoothGattCharacteristic characteristic;
  public final int status;

  public CharacteristicWriteEvent(GattEventDispatcher dispatcher, BluetoothGatt gatt,
      BluetoothGattCharacteristic characteristic, int status) {
    this.gatt = gatt;
    this.characteristic = characteristic;
    this.status = status;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onCharacteristicWrite(gatt, characteristic, status);
  }
}
