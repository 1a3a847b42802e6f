/*
 * An event that carries a device's external-storage system status. Being a
 * BleController.ProfileEvent, it hands only sysStatus on to the callback's notifyStatus when it is
 * delivered, while the device stays on the event for whoever reads it.
 */
package app.bt.parse;

import android.bluetooth.BluetoothDevice;

import app.ble.parse.BleController;
import c.c.e.protocol.command.DeviceCommandAdapter;

/**
 * 外部存储状态事件
 */
public class ExtFlashStatusEvent extends BleController.ProfileEvent {
    public final BluetoothDevice device;
    public final int sysStatus;

    public ExtFlashStatusEvent(BleController controller, BluetoothDevice device, int sysStatus) {
        this.device = device;
        this.sysStatus = sysStatus;
    }

    @Override
    public void deliver(DeviceCommandAdapter callback) {
        callback.notifyStatus(sysStatus);
    }
}
