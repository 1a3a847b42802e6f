/*
 * Holds a singleton map from an operation key to the CommandBase stored under it. Each key
 * combines a device address, an opcode and an optional sequence number. remove deletes the entry
 * that matches a packet's opCode and opCodeSn, and ignores a null packet.
 */
package app.ble.parse;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;

import java.util.HashMap;

public class OperationCache {

    public static volatile OperationCache instance;

    public final HashMap<String, CommandBase> operations = new HashMap<>();

    @SuppressLint("UseSparseArrays")
    public OperationCache() {

    }

    /**
     * For example, address A with opCode 5 and opCodeSn 2 gives "A-5-2". A null device with
     * opCodeSn -1 gives just "5", because a null device drops the address part and a negative
     * number drops the suffix.
     */
    public static String keyOf(BluetoothDevice device, int opCode, int opCodeSn) {
        String key = device != null ? device.getAddress() + "-" : "";
        key += String.valueOf(opCode);
        if (opCodeSn >= 0) key += "-" + opCodeSn;
        return key;
    }

    public static OperationCache getInstance() {
        if (instance == null) {
            synchronized (OperationCache.class) {
                if (instance == null) {
                    instance = new OperationCache();
                }
            }
        }
        return instance;
    }

    public void remove(BluetoothDevice device, BasePacket command) {
        if (command == null) return;
        operations.remove(keyOf(device, command.opCode, command.opCodeSn));
    }

}
