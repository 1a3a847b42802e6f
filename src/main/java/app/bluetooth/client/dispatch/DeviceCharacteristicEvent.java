/*
 * Carries a device, service UUID, characteristic UUID and byte payload, and on dispatch forwards
 * them to the adapter's onServiceContent in that order.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

import java.util.UUID;

/**
 * 设备特性发生变化的事件
 */
public class DeviceCharacteristicEvent extends ListenerHub.ListenerEvent {
    final BluetoothDevice device;
    final UUID serviceUuid;
    final UUID characteristicUuid;
    final byte [] data;

    DeviceCharacteristicEvent(ListenerHub hub, BluetoothDevice device, UUID serviceUUid, UUID characteristicUUID, byte [] data) {
        this.device = device;
        serviceUuid = serviceUUid;
        characteristicUuid = characteristicUUID;
        this.data = data;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // Service UUID precedes characteristic UUID, matching constructor order; swapping them
        // would mislabel the callback's arguments.
        callback.onServiceContent(device,serviceUuid, characteristicUuid,data);
    }
}
