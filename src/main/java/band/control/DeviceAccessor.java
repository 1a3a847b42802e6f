/*
 * Exposes the device currently connected through the given BleBandCallback, asking the controller
 * again on each getDevice call.
 */
package band.control;

import android.bluetooth.BluetoothDevice;

import app.band.gatt.BleBandCallback;

public class DeviceAccessor {

    public BleBandCallback controller;

    public DeviceAccessor(BleBandCallback controller) {
        this.controller = controller;
    }

    public BluetoothDevice getDevice() {
        return controller.getConnectedDevice();
    }
}
