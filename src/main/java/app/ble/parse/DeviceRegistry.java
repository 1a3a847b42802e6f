/*
 * Keeps a process-wide map from a Bluetooth address to the DeviceStatus last stored for that
 * device, reached through a lazily created singleton. Every lookup, insert and removal first
 * checks the address with BluetoothAdapter.checkBluetoothAddress. A null device or a malformed
 * address therefore reads as null and is never stored.
 */
package app.ble.parse;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.sdk.protocol.packet.bean.DeviceInfo;
import app.sdk.protocol.packet.bean.DeviceStatus;
import app.telvavio.response.ExternalFlashMsgResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceRegistry {
    /**
     * The field is volatile because getInstance uses double-checked locking, so no thread sees a
     * half-built instance.
     */
    public static volatile DeviceRegistry instance;
    /**
     * Keyed by the device's address string, and wrapped with Collections.synchronizedMap so single
     * get, put and remove calls can come from any thread.
     */
    public final Map<String, DeviceStatus> entries = Collections.synchronizedMap(new HashMap<>());

    public DeviceRegistry() {
    }

    public static DeviceRegistry getInstance() {
        if (instance == null) {
            synchronized (DeviceRegistry.class) {
                if (instance == null) {
                    instance = new DeviceRegistry();
                }
            }
        }
        return instance;
    }

    public DeviceInfo getInfo(BluetoothDevice device) {
        if (device == null) return null;
        DeviceStatus entry = getEntry(device);
        return entry != null ? entry.deviceInfo : null;
    }

    public DeviceStatus getEntry(BluetoothDevice device) {
        if (device == null) return null;
        String address = device.getAddress();
        return BluetoothAdapter.checkBluetoothAddress(address) ? entries.get(address) : null;
    }

    public ExternalFlashMsgResponse getExtFlashMsg(BluetoothDevice device) {
        DeviceStatus entry = getEntry(device);
        return entry != null ? entry.extFlashMsg : null;
    }

    public DeviceStatus removeEntry(BluetoothDevice device) {
        if (device == null) return null;
        String address = device.getAddress();
        return BluetoothAdapter.checkBluetoothAddress(address) ? entries.remove(address) : null;
    }

    public void setCommunicationMtu(BluetoothDevice device, int mtu) {
        DeviceStatus value = getEntry(device);
        // When no entry exists yet, a fresh DeviceStatus is created so the MTU can be recorded
        // before any other state is known. If the address is invalid, putEntry drops the value.
        if (value == null) value = new DeviceStatus();
        value.maxCommunicationMtu = mtu;
        putEntry(device, value);
    }

    public void putEntry(BluetoothDevice device, DeviceStatus value) {
        if (device == null) return;
        String address = device.getAddress();
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            entries.put(address, value);
        }
    }
}
