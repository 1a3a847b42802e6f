package app.bluetooth;

import android.bluetooth.BluetoothGatt;

public class GattStateTask extends CallbackQueue.QueueCallback
{
    public final int newState;
    public final int status;
    public final BluetoothGatt gatt;

    /**
     * The status comes before the new state, the reverse of the field order.
     */
    public GattStateTask(CallbackQueue callbackqueue, BluetoothGatt bluetoothgatt, int status, int newState)
    {
        super(null);
        gatt = bluetoothgatt;
        this.status = status;
        this.newState = newState;
    }

    @Override
    public void dispatch(ProfileCallback profilecallback)
    {
        // The controller callback does nothing for this event.
    }
}
