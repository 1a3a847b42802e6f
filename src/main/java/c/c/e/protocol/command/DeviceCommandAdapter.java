package c.c.e.protocol.command;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.callback.DeviceCallbackAdapter;

/**
 * Adds device-ready and MTU-change hooks to the callback adapter, also as no-ops.
 */
public abstract class DeviceCommandAdapter extends DeviceCallbackAdapter{
    public void onDeviceReady(BluetoothDevice device) {

    }

    public void onMtuChanged(int mtu){
    }

}
