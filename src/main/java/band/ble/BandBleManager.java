/*
 * Owns one BleBandCallback and builds the helper objects around it. The manager registers itself
 * as the callback's event listener and as the OTA notifier's owner. Band events come back through
 * BandEventListener methods: they save heart-rate and step records with the model save calls and
 * broadcast intents through the service behind serviceCallback. Firmware upload runs in
 * OtaSendTask, which writes 16-byte blocks framed with an index and a CRC, then an end packet, and
 * finally clears firmwareImage. startOtaSend is the entry point.
 */
package band.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.band.gatt.BleBandCallback;
import app.band.gatt.GattUuids;
import app.ota.OtaUtilKt;
import app.ota.update.FirmwareImage;
import band.control.ConnectionHolder;
import band.control.DeviceAccessor;
import band.control.DisplayController;
import band.control.DisplayFormatter;
import band.control.OtaNotifier;
import band.debug.DebugConfig;
import band.listener.BandEventListener;
import band.listener.BandServiceBridge;
import band.listener.OtaNotifierOwner;

import com.pelberen.band.ble.BleServie;
import com.pelberen.band.data.HeartRateModel;
import com.pelberen.band.data.StepsModel;

import java.util.Arrays;

public class BandBleManager implements BandEventListener, OtaNotifierOwner {
    public Context context;

    /**
     * Each broadcast method casts this to BleServie.BleServiceBinder; the constructor does not set
     * it, so it must be assigned before any of them runs.
     */
    public BandServiceBridge serviceCallback;
    public BleBandCallback gattClient;
    public FirmwareImage firmwareImage;
    public DeviceAccessor deviceAccessor;
    public DisplayController commandSender;
    public DisplayFormatter displayFormatter;
    public OtaNotifier otaNotifier;
    public ConnectionHolder connectionHolder;

    /**
     * A single BleBandCallback is shared with every helper, and one FirmwareImage is given to both
     * the OtaNotifier and OtaSendTask.
     */
    public BandBleManager(Context mContext) {
        context = mContext;
        gattClient = new BleBandCallback(mContext);
        gattClient.eventListener = this;
        firmwareImage = new FirmwareImage();
        deviceAccessor = new DeviceAccessor(gattClient);
        commandSender = new DisplayController(gattClient);
        displayFormatter = new DisplayFormatter();
        otaNotifier = new OtaNotifier(gattClient, firmwareImage, context);
        otaNotifier.owner = this;
        connectionHolder = new ConnectionHolder(gattClient);
    }

    /**
     * AsyncTask that uploads firmwareImage on a background thread, sends the end packet and then
     * clears the image.
     */
    public class OtaSendTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs blockCount writes from block 0, also after an earlier upload that a failed write
            // ended. The block sent is firmwareImage.blockIndex, which advances only on a successful
            // write, so it is the next unsent block.
            firmwareImage.blockIndex = 0;
            for (int i = 0; i < firmwareImage.blockCount; i++) {
                int index = firmwareImage.blockIndex;
                int lastIndex = firmwareImage.blockCount - 1;
                byte[] packet = new byte[0];
                // The block index is sent little-endian: index 300 (0x012C) becomes 0x2C then
                // 0x01. Indexes above 65535 lose their high bits.
                byte[] indexBytes = {(byte) (index & 0xff), (byte) (index >> 8 & 0xff)};
                try {
                    byte[] block;
                    if (index == lastIndex) {
                        // For example, with length 1000 and 62 as the last index, the remainder is
                        // 8, so bytes 992 to 999 are followed by 8 padding bytes.
                        int remainder = firmwareImage.length % 16;
                        if (remainder == 0) {
                            block = Arrays.copyOfRange(firmwareImage.data, index * 16, index * 16 + 16);
                        } else {
                            // the last block is padded with 0xFF up to 16 bytes
                            byte[] tail = Arrays.copyOfRange(firmwareImage.data, index * 16, index * 16 + remainder);
                            int paddingLength = 16 - remainder;
                            byte[] padding = new byte[paddingLength];
                            for (int j = 0; j < paddingLength; j++) {
                                padding[j] = -1;
                            }
                            block = OtaUtilKt.concat(tail, padding);
                        }
                    } else {
                        block = Arrays.copyOfRange(firmwareImage.data, index * 16, index * 16 + 16);
                    }
                    // Each frame holds 2 index bytes and 16 data bytes, and the 2 CRC bytes added
                    // below make 20 bytes in all.
                    packet = OtaUtilKt.concat(packet, indexBytes);
                    packet = OtaUtilKt.concat(packet, block);
                    // CRC-16 (poly 0xA001, init 0xFFFF) over index and block, appended low byte first
                    int length = packet.length;
                    // Bytes are masked to 0..255 so negative Java bytes do not sign-extend into
                    // the CRC.
                    char[] chars = new char[length];
                    for (int j = 0; j < length; j++) {
                        chars[j] = (char) (packet[j] & 0xff);
                    }
                    // For each bit, the low bit of crc XOR data selects 0 or 0xA001, which is
                    // XORed into crc shifted right by one; each data byte is consumed least
                    // significant bit first.
                    char[] table = {'\0', '\ua001'};
                    int crc = 65535;
                    for (int j = 0; j < length; j++) {
                        char value = chars[j];
                        for (int bit = 0; bit < 8; bit++) {
                            crc = table[(crc ^ value) & 1] ^ crc >> 1;
                            value >>= 1;
                        }
                    }
                    packet = OtaUtilKt.concat(packet, new byte[]{(byte) (crc & 0xff), (byte) (crc >> 8 & 0xff)});
                } catch (NullPointerException e) {
                }
                boolean isSuccess;
                try {
                    if (gattClient.gatt != null) {
                        BluetoothGattService service = gattClient.gatt.getService(GattUuids.telinkService);
                        if (service != null) {
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.telinkCharacteristic);
                            if (characteristic != null) {
                                if (DebugConfig.enabled) {
                                    Log.i("LIMI BLE", "processOTA()");
                                }
                                characteristic.setValue(packet);
                                // syncMode 2 marks a block write; the end packet uses 3.
                                gattClient.syncMode = 2;
                                isSuccess = gattClient.gatt.writeCharacteristic(characteristic);
                            } else {
                                isSuccess = false;
                            }
                        } else {
                            isSuccess = false;
                        }
                    } else {
                        isSuccess = false;
                    }
                } catch (NullPointerException e) {
                    isSuccess = false;
                }
                // A failed write, or a missing gatt, service or characteristic, ends the task here
                // with no end packet and firmwareImage left as it was.
                if (isSuccess) {
                    BandBleManager.this.firmwareImage.blockIndex++;
                    // Each successful write is followed by a 100 ms wait, so 63 blocks take at
                    // least 6.3 s. publishProgress leads to onProgressUpdate, which here only
                    // calls super.
                    SystemClock.sleep(100);
                    publishProgress(new Void[0]);
                } else {
                    return null;
                }
            }

            // end packet: 0x02 0xFF, last block index and its complement
            int lastIndex = firmwareImage.blockCount - 1;
            byte[] endPacket = new byte[6];
            endPacket[0] = 2;
            endPacket[1] = -1;
            endPacket[2] = (byte) (lastIndex & 0xff);
            endPacket[3] = (byte) (lastIndex >> 8 & 0xff);
            endPacket[4] = (byte) (endPacket[2] ^ 0xff);
            endPacket[5] = (byte) (endPacket[3] ^ 0xff);
            BluetoothGatt gatt = gattClient.gatt;
            if (gatt != null) {
                BluetoothGattService service = gatt.getService(GattUuids.telinkService);
                if (service != null) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.telinkCharacteristic);
                    if (characteristic != null) {
                        if (DebugConfig.enabled) {
                            Log.i("LIMI BLE", "endOTA()");
                        }
                        characteristic.setValue(endPacket);
                        gattClient.syncMode = 3;
                        // The result of the end write is not checked, and the image is reset below
                        // whether or not the end packet went out.
                        gattClient.gatt.writeCharacteristic(characteristic);
                    }
                }
            }
            // After this reset blockCount is 0, so a new upload needs firmwareImage filled again;
            // otherwise the loop sends no blocks.
            firmwareImage.length = 0;
            firmwareImage.blockCount = 0;
            firmwareImage.blockIndex = 0;
            firmwareImage.data = null;

            return null;
        }

        @Override
        protected void onProgressUpdate(Void[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }

    public void sendOtaEnd() {
        // serviceCallback must be a BleServie.BleServiceBinder; any other implementation throws
        // ClassCastException in each method using this cast.
        BleServie service = ((BleServie.BleServiceBinder) serviceCallback).service;
        Intent intent = new Intent("com.pelberen.ota.end");
        service.sendBroadcast(intent);
    }

    public void startOtaSend() {
        // Blocks the calling thread for 1 s before the task is started.
        SystemClock.sleep(1000);
        new OtaSendTask().execute();
    }

    public void sendOtaProgress() {
        BleServie service = ((BleServie.BleServiceBinder) serviceCallback).service;
        Intent intent = new Intent("com.pelberen.ota.progress");
        FirmwareImage firmware = BleServie.bleManager.otaNotifier.firmwareImage;
        // The percentage is computed in float, so 31 of 63 gives about 49.2 rather than 0 from
        // integer division; a blockCount of 0 gives NaN. The image comes from
        // BleServie.bleManager's OtaNotifier, not from this instance's field.
        intent.putExtra("progress", (float) firmware.blockIndex / firmware.blockCount * 100.0F);
        service.sendBroadcast(intent);
    }

    public void sendBatteryStatus(int level, int status) {
        BleServie service = ((BleServie.BleServiceBinder) serviceCallback).service;
        Log.d("BleService", "battery: " + level + "% status " + status);
        Intent intent = new Intent("com.pelberen.battery");
        intent.putExtra("percent", level);
        intent.putExtra("status", status);
        service.sendBroadcast(intent);
    }

    /**
     * Stores one heart-rate reading with the given address and time, then calls
     * BleServie.markFlag(false); nothing is broadcast.
     */
    public void saveHeartRate(String addr, int beat, long time) {
        HeartRateModel model = new HeartRateModel();
        model.setRate(beat);
        model.setMac(addr);
        model.setRecvTime(time);
        model.save();
        BleServie.markFlag(false);
    }

    /**
     * Unlike saveHeartRate, this takes the address from the current device and the time from the
     * system clock, and it also broadcasts the BPM under the key heart_rate.
     */
    public void sendHeartRate(int currentBPM) {
        BleServie service = ((BleServie.BleServiceBinder) serviceCallback).service;
        HeartRateModel model = new HeartRateModel();
        model.setMac(BleServie.bleManager.deviceAccessor.getDevice().getAddress());
        model.setRecvTime(System.currentTimeMillis());
        model.setRate(currentBPM);
        model.save();
        Intent intent = new Intent("com.pelberen.BPM");
        intent.putExtra("heart_rate", currentBPM);
        service.sendBroadcast(intent);
    }

    public void onConnectionChanged(int newState) {
        BleServie service = ((BleServie.BleServiceBinder) serviceCallback).service;
        // Only state 2 is broadcast as connected, with the device's address and name; any other
        // value takes the disconnect path.
        if (newState == 2) {
            Intent intent = new Intent("com.pelberen.connected");
            BluetoothDevice device = BleServie.bleManager.deviceAccessor.getDevice();
            service.userData.setDeviceName(device.getName());
            intent.putExtra("device_mac", device.getAddress());
            intent.putExtra("device_name", device.getName());
            service.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.pelberen.disconnected");
            BleServie.bleManager.deviceAccessor.getDevice();
            service.sendBroadcast(intent);
            // On disconnect the stored firmware version is cleared and any pending syncEndRunnable
            // is cancelled.
            service.userData.setFwversion(null);
            service.delayHandler.removeCallbacks(service.syncEndRunnable);
        }
    }

    public void sendSyncEnd() {
        BleServie service = ((BleServie.BleServiceBinder) serviceCallback).service;
        // afterSyncEnd runs 500 ms later on the main looper. The pending syncEndRunnable is
        // removed and posted again 1000 ms out, so repeated sync-end events keep pushing it back
        // until 1 s passes without one.
        new Handler(Looper.getMainLooper()).postDelayed(BleServie.BleServiceBinder::afterSyncEnd, 500L);
        service.delayHandler.removeCallbacks(service.syncEndRunnable);
        Intent intent = new Intent("com.profig.sync_end");
        service.sendBroadcast(intent);
        service.delayHandler.postDelayed(service.syncEndRunnable, 1000L);
    }

    /**
     * Saves a step record with the caller's address and time, logs them and calls markFlag(false),
     * but does not update the service's step count.
     */
    public void logAndSaveSteps(String addr, int isSleep, int steps, long currentTime) {
        StepsModel model = new StepsModel();
        model.setMac(addr);
        model.setState(isSleep);
        model.setSteps(steps);
        model.setRecvTime(currentTime);
        model.save();
        Log.d("BleService", addr + " " + isSleep + " " + currentTime);
        BleServie.markFlag(false);
    }

    /**
     * Same record and markFlag call as logAndSaveSteps, then the step count is pushed to the
     * service.
     */
    public void saveStepsRecord(String addr, int isSleep, int steps, long currentTime, int activeState) {
        BleServie service = ((BleServie.BleServiceBinder) serviceCallback).service;
        StepsModel model = new StepsModel();
        model.setMac(addr);
        model.setState(isSleep);
        model.setSteps(steps);
        model.setRecvTime(currentTime);
        model.save();
        BleServie.markFlag(false);
        service.updateSteps(steps);
    }

    /**
     * The device address and current time are filled in here, and unlike the two methods above
     * this one does not call BleServie.markFlag.
     */
    public void saveSteps(int isSleep, int steps) {
        BleServie service = ((BleServie.BleServiceBinder) serviceCallback).service;
        StepsModel model = new StepsModel();
        model.setState(isSleep);
        model.setMac(BleServie.bleManager.deviceAccessor.getDevice().getAddress());
        model.setSteps(steps);
        model.setRecvTime(System.currentTimeMillis());
        model.save();
        service.updateSteps(steps);
    }
}
