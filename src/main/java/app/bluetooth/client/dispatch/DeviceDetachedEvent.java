/*
 * Stores only the detached device; when DeviceEventDispatcher runs it, it calls onDeviceDetached
 * with that device on each DeviceListener.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.callback.DeviceListener;

public class DeviceDetachedEvent extends DeviceEventDispatcher.EventTask {
  public final BluetoothDevice device;

  public DeviceDetachedEvent(DeviceEventDispatcher dispatcher, BluetoothDevice device) {
    this.device = device;
  }

  @Override
  public void dispatchTo(DeviceListener listener) {
    listener.onDeviceDetached(device);
  }
}
