/*
 * Wraps a descriptor write result, the gatt and descriptor plus its status, for
 * GattEventDispatcher to replay on the main thread as onDescriptorWrite. The descriptor is held by
 * reference, so listeners see its state at dispatch time.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import app.bluetooth.client.callback.GattEventCallback;

public class DescriptorWriteEvent extends GattEventDispatcher.EventTask {
  public final BluetoothGatt gatt;
  public final BluetoothGattDescriptor descriptor;
  public final int status;

  public DescriptorWriteEvent(GattEventDispatcher dispatcher, BluetoothGatt gatt,
      BluetoothGattDescriptor descriptor, int status) {
    this.gatt = gatt;
    this.descriptor = descriptor;
    this.status = status;
  }

  @Override
  public void dispatchTo(GattEventCallback listener) {
    listener.onDescriptorWrite(gatt, descriptor, status);
  }
}
