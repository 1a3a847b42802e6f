/*
 * Carries a device, UUID and int result into DeviceEventDispatcher's queue. On the main thread it
 * calls onDataRead on each DeviceListener, passing the int unchanged as the third argument.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.callback.DeviceListener;

import java.util.UUID;

public class DataReadEvent extends DeviceEventDispatcher.EventTask {
  public final BluetoothDevice device;
  public final UUID uuid;
  public final int status;

  public DataReadEvent(DeviceEventDispatcher dispatcher, BluetoothDevice device, UUID uuid, int status) {
    this.device = device;
    this.uuid = uuid;
    this.status = status;
  }

  @Override
  public void dispatchTo(DeviceListener listener) {
    listener.onDataRead(device, uuid, status);
  }
}
