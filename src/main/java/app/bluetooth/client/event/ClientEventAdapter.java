/*
 * Gives every client event an empty default body, so a subclass overrides only the callbacks it
 * needs, and GattClient.registerListener accepts any such subclass. It is abstract although it
 * declares no abstract method, so it must be subclassed, possibly anonymously, before use.
 */
package app.bluetooth.client.event;

import android.bluetooth.BluetoothDevice;

import app.error.ErrorInfo;
import app.error.state.DeviceState;

import java.util.UUID;

public abstract class ClientEventAdapter {
  public void onDeviceStateChanged(BluetoothDevice device, int state, int oldState) {}
  public void onServiceContent(BluetoothDevice device, UUID serviceUuid, UUID charUuid, byte[] value) {}
  public void onDescriptorContent(BluetoothDevice device, UUID descUuid, byte[] value) {}
  public void onDeviceInfo(BluetoothDevice device, DeviceState deviceState) {}
  public void onClientState(boolean status, boolean state) {}
  public void onDeviceState(boolean status, boolean state) {}
  public void onLinkState(ErrorInfo errorInfo) {}
  public void onDeviceGone(BluetoothDevice device) {}
  public void onDeviceLinkState(BluetoothDevice device, DeviceState deviceState) {}
  public void onConnectionChange(BluetoothDevice device, int state) {}
}
