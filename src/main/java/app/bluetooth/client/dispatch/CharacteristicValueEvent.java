/*
 * Holds a device, a UUID and a byte payload captured at construction, and on dispatch passes all
 * three unchanged to the adapter's onDescriptorContent callback.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

import java.util.UUID;

/**
 * 设备特性的值发生变化的事件
 */
public class CharacteristicValueEvent extends ListenerHub.ListenerEvent {
    final BluetoothDevice device;
    final UUID uuid;
    final byte [] data;

    CharacteristicValueEvent(ListenerHub hub, BluetoothDevice device, UUID uuid, byte [] data) {
        this.device = device;
        this.uuid = uuid;
        this.data = data;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // Argument order matches the constructor: device, uuid, then data.
        callback.onDescriptorContent(device, uuid, data);
    }
}
