package c.c.e.protocol.command;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.callback.DeviceCallbackAdapter;

/**
 * Adds device-ready, MTU-change, sync-status, OTA-resource and device-name hooks to the callback
 * adapter, also as no-ops.
 */
public abstract class DeviceCommandAdapter extends DeviceCallbackAdapter{
    public void onDeviceReady(BluetoothDevice device) {

    }

    public void onMtuChanged(int mtu){
    }

    public void notifyStatus(int status) {
    }

    public void onOtaResource(BluetoothDevice device) {
    }

    public void onDeviceName(BluetoothDevice device, String name) {
    }

}
