package c.c.e.protocol.callback;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.BasePacket;

/**
 * Link-level callbacks of a watch connection: a parsed incoming packet and a connection status
 * change.
 */
public interface DeviceCallback {
    void onDataReceived(BluetoothDevice device, BasePacket packet);

    void onConnectionStatusChanged(BluetoothDevice device, int status);
}
