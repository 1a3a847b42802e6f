package app.bluetooth;

import android.bluetooth.BluetoothGatt;

public class GattStateTask extends CallbackQueue.QueueCallback
{
    public final int newState;
    public final int status;
    public final BluetoothGatt gatt;

    /**
     * Argument i is the status and j the new state, the reverse of the field order.
     */
    public GattStateTask(CallbackQueue callbackqueue, BluetoothGatt bluetoothgatt, int i, int j)
    {
        super(null);
        gatt = bluetoothgatt;
        status = i;
        newState = j;
    }

    @Override
    public void dispatch(ProfileCallback profilecallback)
    {
        // The controller callback does nothing for this event.
    }
}
