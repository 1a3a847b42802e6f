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
     * Every listener must be a BleController, or the cast throws ClassCastException.
     */
    @Override
    public void deliver(DeviceCommandAdapter callback) {
        BluetoothDevice device = this.device;
        String name = this.name;
        BleController controller = (BleController) callback;
        // Not handled here: a fresh copy goes onto that controller's queue and is delivered on a
        // later main-loop turn.
        controller.post(new DeviceNameAction(controller, device, name));
    }
}
