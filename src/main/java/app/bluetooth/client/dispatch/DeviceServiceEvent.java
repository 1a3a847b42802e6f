/*
 * Captures a device, service and characteristic UUIDs and an enabled flag; dispatch performs no
 * adapter call, so these values reach no listener through it.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.client.event.ClientEventAdapter;

import java.util.UUID;

/**
 * 设备服务的特性发生变化
 */
public class DeviceServiceEvent extends ListenerHub.ListenerEvent {
    final BluetoothDevice device;
    final UUID serviceUuid;
    final UUID characteristicUuid;
    final boolean enabled;

    /**
     * The UUID parameters differ from the field names only in case, which is why their assignments
     * omit this.
     */
    DeviceServiceEvent(ListenerHub hub, BluetoothDevice device, UUID serviceUUid, UUID characteristicUUID, boolean enabled) {
        this.device = device;
        serviceUuid = serviceUUid;
        characteristicUuid = characteristicUUID;
        this.enabled = enabled;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // 未转发
    }
}
