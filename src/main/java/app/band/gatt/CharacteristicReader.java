package app.band.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public class CharacteristicReader implements Runnable {
    public final BluetoothGattCharacteristic characteristic;
    public final BleBandCallback owner;

    public CharacteristicReader(BleBandCallback owner2, BluetoothGattCharacteristic characteristic2) {
        this.owner = owner2;
        this.characteristic = characteristic2;
    }

    @Override
    public void run() {
        this.owner.gatt.readCharacteristic(this.characteristic);
    }
}
