// Stand-in for the JieLi Bluetooth OTA library's RCSP authentication (com.jieli.jl_bt_ota), which
// no registry serves: only the callback through which the authentication writes its data to the
// device, as AuthCallbackAdapter implements it.
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;

public class RcspAuth {

    /**
     * Writes authentication data to the device; true when it was sent.
     */
    public interface g_2 {
        boolean a(BluetoothDevice device, byte[] data);
    }
}
