package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.command.DeviceCommandAdapter;

/**
 * 设备名称事件, 交由接收的控制器重新分发
 */
public class DeviceNameAction extends BleController.ProfileEvent {

    public final BluetoothDevice device;
    public final String name;

    public DeviceNameAction(BleController controller, BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    /**
     * Each listener gets the name through onDeviceName; a listening BleController posts it on to its
     * own listeners.
     */
    @Override
    public void deliver(DeviceCommandAdapter callback) {
        callback.onDeviceName(device, name);
    }
}
