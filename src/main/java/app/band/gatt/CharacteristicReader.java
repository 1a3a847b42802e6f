/*
 * Wraps one characteristic read as a Runnable: run() asks the owner's gatt, taken at run time, to
 * read the stored characteristic.
 */
package app.band.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public class CharacteristicReader implements Runnable {
    public final BluetoothGattCharacteristic characteristic;
    public final BleBandCallback owner;

    public CharacteristicReader(BleBandCallback owner, BluetoothGattCharacteristic characteristic) {
        this.owner = owner;
        this.characteristic = characteristic;
    }

    @Override
    public void run() {
        this.owner.gatt.readCharacteristic(this.characteristic);
    }
}
