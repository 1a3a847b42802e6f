package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.bluetooth.client.callback.GattEventCallback;

/**
 * Only the characteristic object is kept, not its bytes; a listener reads whatever value it holds
 * when this event runs.
 */
public class CharacteristicChangedEvent extends GattEventDispatcher.EventTask {
  public final BluetoothGatt gatt;
  public final BluetoothGattCharacteristic characteristic;

  public CharacteristicChangedEvent(GattEventDispatcher dispatcher, BluetoothGatt gatt,
      BluetoothGattCharacteristic characteristic) {
    this.gatt = gatt;
    this.characteristic = characteristic;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onCharacteristicChanged(gatt, characteristic);
  }
}
