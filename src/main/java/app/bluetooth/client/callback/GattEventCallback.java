/*
 * Extends the platform BluetoothGattCallback with seven abstract device-level callbacks: connect,
 * disconnect, bond state, RSSI, notification state, notified bytes and written bytes. Each of
 * these names a BluetoothDevice rather than a BluetoothGatt. A concrete subclass must implement
 * all seven, while the inherited platform callbacks stay optional overrides.
 */
package app.bluetooth.client.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;

import java.util.UUID;

public abstract class GattEventCallback extends BluetoothGattCallback {
  public abstract void onDeviceDisconnected(BluetoothDevice device);
  public abstract void onNotificationStateChanged(BluetoothDevice device, UUID serviceUuid, UUID charUuid, boolean state);
  public abstract void onCharacteristicNotify(BluetoothDevice device, UUID serviceUuid, UUID charUuid, byte[] value);
  public abstract void onRssiChanged(BluetoothDevice device, int rssi, int status);
  public abstract void onCharacteristicWriteData(BluetoothDevice device, UUID serviceUuid, UUID charUuid, byte[] value, int status);
  public abstract void onBondStateChanged(BluetoothDevice device, int status);
  public abstract void onDeviceConnected(BluetoothDevice device, int status);
}
