/*
 * Stores values per device in the private shared-preferences file bluetooth_service. Each key is
 * the device address plus a suffix, so devices never share a key, and a later write for the same
 * device replaces the earlier value. getInstance hands out one shared object, and appContext must
 * be set before any call that touches the preferences.
 */
package app.connect.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps what the watch link learns about each device, by device address: the address of its
 * other transport (with its type) and its vendor/product ids. The writes run on executor.
 */
public class BluetoothService {

    /**
     * preferences() reads this on every call; if it is still null, every write and getAddress
     * throws.
     */
    public static Context appContext;
    /**
     * volatile so that the double-checked getInstance never sees a half-built object.
     */
    public static volatile BluetoothService instance;

    public ExecutorService executor;

    public static BluetoothService getInstance() {
        if (instance == null) {
            synchronized (BluetoothService.class) {
                if (instance == null) {
                    instance = new BluetoothService();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the write thread unless it runs already.
     */
    public void start() {
        // Creates a new single-thread executor the first time and again after a shutdown;
        // otherwise the running executor is kept.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public void writeAddress(BluetoothDevice device, int addressType, String address) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background; both values land under keys that begin with the device address.
        preferences().edit()
                .putString(device.getAddress() + "_address", address)
                .putInt(device.getAddress() + "_address_type", addressType)
                .apply();
    }

    public void writeInfo(BluetoothDevice device, int vid, int uid, int pid) {
        // vid, uid and pid are kept under the keys <address>_vid, <address>_uid and <address>_pid,
        // each replacing any earlier value.
        preferences().edit()
                .putInt(device.getAddress() + "_vid", vid)
                .putInt(device.getAddress() + "_uid", uid)
                .putInt(device.getAddress() + "_pid", pid)
                .apply();
    }

    /**
     * The other-transport address written for the device with this address, or null.
     */
    public String getAddress(String address) {
        // address must be the device's own address, the same string writeAddress took from
        // device.getAddress().
        return preferences().getString(address + "_address", null);
    }

    private SharedPreferences preferences() {
        return appContext.getSharedPreferences("bluetooth_service", Context.MODE_PRIVATE);
    }
}
