/*
 * A callback-queue entry that carries a device and its DeviceState; its dispatch makes no call on
 * the callback, so dispatching it has no effect.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.error.state.DeviceState;

public class DeviceResultTask extends CallbackQueue.QueueCallback
{
    public final BluetoothDevice device;
    public final DeviceState result;

    public DeviceResultTask(CallbackQueue callbackqueue, BluetoothDevice bluetoothdevice, DeviceState state)
    {
        super(null);
        device = bluetoothdevice;
        result = state;
    }

    @Override
    public void dispatch(ProfileCallback profilecallback)
    {
        // The controller callback does nothing for this event.
    }
}
