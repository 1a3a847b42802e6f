/*
 * Captures a device, two UUIDs, a byte payload and a status when built; dispatch calls nothing on
 * the adapter, so delivery reaches no listener method.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

import java.util.UUID;

/**
 * 描述符发生改变
 */
public class DescriptorEvent extends ListenerHub.ListenerEvent {
    final BluetoothDevice device;
    final UUID serviceUuid;
    final UUID characteristicUuid;
    final byte [] data;
    final int status;

    /**
     * Fields are set without this where the parameter names differ from them only in case.
     */
    DescriptorEvent(ListenerHub hub, BluetoothDevice device, UUID serviceUUid, UUID characteristicUUID, byte [] data, int status) {
        this.device = device;
        serviceUuid = serviceUUid;
        characteristicUuid = characteristicUUID;
        this.data = data;
        this.status = status;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // 未转发
    }
}
