package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.impl.RcspAuth;

/**
 * Forwards RcspAuth's authentication writes to the owner's Bluetooth operations.
 */
public final class AuthCallbackAdapter implements RcspAuth.g_2 {

    public final BluetoothHelper owner;

    // Sends authentication data to the device.
    @Override
    public final boolean a(BluetoothDevice device, byte[] data) {
        // The result is whatever sendData reports for this device.
        return owner.bluetoothOp.sendData(device, data);
    }

    public AuthCallbackAdapter(BluetoothHelper owner) {
        this.owner = owner;
    }
}
