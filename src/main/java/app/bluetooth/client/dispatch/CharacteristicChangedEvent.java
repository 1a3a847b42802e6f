package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.bluetooth.client.callback.GattEventCallback;

/**
 * The characteristic's bytes are kept as the notification brought them and put back before each
 * listener reads them, so a later notification can't overwrite them while this event waits.
 */
public class CharacteristicChangedEvent extends GattEventDispatcher.EventTask {
  public final BluetoothGatt gatt;
  public final BluetoothGattCharacteristic characteristic;
  public final byte[] value;

  public CharacteristicChangedEvent(GattEventDispatcher dispatcher, BluetoothGatt gatt,
      BluetoothGattCharacteristic characteristic) {
    this.gatt = gatt;
    this.characteristic = characteristic;
    this.value = characteristic.getValue();
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    characteristic.setValue(value);
    listener.onCharacteristicChanged(gatt, characteristic);
  }
}
