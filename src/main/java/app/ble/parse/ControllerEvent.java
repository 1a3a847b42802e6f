/*
 * Holds the MTU value given to BleController.onMtuChanged and hands it unchanged to each
 * listener's onMtuChanged on the main thread.
 */
package app.ble.parse;

import c.c.e.protocol.command.DeviceCommandAdapter;

/**
 * MTU
 */
public class ControllerEvent extends BleController.ProfileEvent {

    public final int mtu;

    public ControllerEvent(BleController controller, int mtu) {
        this.mtu = mtu;
    }

    @Override
    public void deliver(DeviceCommandAdapter callback) {
        callback.onMtuChanged(mtu);
    }
}
