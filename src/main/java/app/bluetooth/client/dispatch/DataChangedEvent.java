/*
 * Carries a device, UUID and bytes for DeviceEventDispatcher to replay as onDataChanged on each
 * DeviceListener. The array reference is stored, not copied, so any later write to it by the
 * caller shows up at dispatch.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.callback.DeviceListener;

import java.util.UUID;

public class DataChangedEvent extends DeviceEventDispatcher.EventTask {
  public final BluetoothDevice device;
  public final UUID uuid;
  public final byte[] value;

  public DataChangedEvent(DeviceEventDispatcher dispatcher, BluetoothDevice device, UUID uuid, byte[] value) {
    this.device = device;
    this.uuid = uuid;
    this.value = value;
  }

  @Override
  public void dispatchTo(DeviceListener listener) {
    listener.onDataChanged(device, uuid, value);
  }
}
