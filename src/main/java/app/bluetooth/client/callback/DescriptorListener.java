/*
 * One callback carrying a descriptor UUID, a characteristic UUID, a start flag and raw bytes.
 */
package app.bluetooth.client.callback;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public interface DescriptorListener {
  void onDescriptorChanged(BluetoothDevice device, UUID descUuid, UUID charUuid, boolean isStart, byte[] data);
}
