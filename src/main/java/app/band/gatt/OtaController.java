/*
 * Drives an image or firmware upload over GATT as a state machine run on the main looper.
 * setBinData loads the bytes, sums the checksum and arms a 7 s watchdog; restart calls
 * sendBinHead, which first runs sendParams through its setup writes and then writes an 18-byte
 * header. Data goes out through writeNextChunk inside the window chunkOffset..chunkLimit, and
 * finishWrite reports once through callback and clears it.
 */
package app.band.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class OtaController {
    public BluetoothGattCharacteristic imageCharacteristic;
    public BluetoothGatt gatt;
    /**
     * The type 1 header declares width*height*2 as the size; with 80 and 160 that is 25600, also
     * the initial binData length.
     */
    public int width = 80, height = 160;
    public int checksum;
    public BluetoothGattCharacteristic ctrlCharacteristic;
    public boolean pending;
    public OtaCallback callback;
    public int chunkOffset;
    public int chunkLimit;
    public byte[] binData = new byte[width * height * 2];
    public int dataOffset;
    public byte binType = 0;
    public byte flags = 0;
    public int maxPacket = 128;
    public boolean waiting = false;
    public boolean writing;
    public BluetoothGattCharacteristic dataCharacteristic;
    public boolean paramsDone = false;
    public boolean stepWritten = false;
    public boolean speedSet = false;
    public boolean secondAckSent = false;
    public boolean speedRead = false;
    public int version = 0x40000000;
    /**
     * Set to the most recently constructed controller.
     */
    public static OtaController instance;
    public Handler handler = new Handler(Looper.getMainLooper());

    public OtaController() {
        instance = this;
    }

    public void restart() {
        sendBinHead();
    }

    /**
     * Resets every step flag and offset so sendParams starts from its first step; with chunkLimit
     * 0, writeNextChunk sends nothing until the window is raised.
     */
    public void setBinData(byte[] binBytes, byte type) {
        Log.d("", "setBinData()");
        binType = type;
        paramsDone = false;
        writing = true;
        stepWritten = false;
        speedSet = false;
        secondAckSent = false;
        speedRead = false;
        binData = binBytes;
        checksum = 0;
        dataOffset = 0;
        chunkOffset = 0;
        chunkLimit = 0;
        pending = true;

        // Sum of unsigned byte values, e.g. {0xFF, 0x02} gives 257; only its low 16 bits reach the
        // header, as 01 01.
        for (int i = 0; i < binData.length; i++) {
            checksum += binData[i] & 255;
        }

        Log.d("", "bin file size: " + binData.length);
        Log.d("", "checksum:" + checksum);
        waiting = true;
        // Removing first keeps a single pending watchdog when setBinData is called again.
        handler.removeCallbacks(watchdog);
        handler.postDelayed(watchdog, 7000);
    }

    public Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            // Acts only while callback is set, so once finishWrite has reported and cleared it the
            // timeout does nothing.
            if (waiting && callback != null) {
                OtaController.this.pending = false;
                OtaController.this.callback.onFinish(false);
                callback = null;
            }
        }
    };

    public Runnable retry = new Runnable() {
        @Override
        public void run() {
            sendParams();
        }
    };

    /**
     * Each call performs the next setup step and reposts itself after 500 ms until paramsDone.
     * speedSet and stepWritten advance only when writeCharacteristic returns true, so a refused
     * write is repeated; speedRead and secondAckSent advance after one attempt either way. The
     * fifth call sets paramsDone and hands over to sendBinHead, which then builds the header
     * instead of looping back.
     */
    public final void sendParams() {
        Log.d("", "setParam()");
        if (!speedSet) {
            Log.d("", "setSpeed()");
            imageCharacteristic.setValue(new byte[]{});
            speedSet = gatt.writeCharacteristic(imageCharacteristic);
        } else if (!speedRead) {
            speedRead = true;
            Log.d("", "readSpeed()");
            imageCharacteristic.setValue(new byte[]{});
            gatt.writeCharacteristic(imageCharacteristic);
        } else if (!stepWritten) {
            Log.d("", "");
            imageCharacteristic.setValue(new byte[]{});
            stepWritten = gatt.writeCharacteristic(imageCharacteristic);
        } else if (!secondAckSent) {
            secondAckSent = true;
            Log.d("", "");
            imageCharacteristic.setValue(new byte[]{});
            gatt.writeCharacteristic(imageCharacteristic);
        } else if (!paramsDone) {
            paramsDone = true;
            sendBinHead();
        }

        if (!paramsDone) {
            handler.postDelayed(retry, 500);
        }
    }

    /**
     * Clears pending and writing, writes the image characteristic once more and reports; nulling
     * callback makes the report one-shot.
     */
    public final void finishWrite(boolean success) {
        pending = false;
        Log.d("", "write data finish");
        imageCharacteristic.setValue(new byte[]{});
        gatt.writeCharacteristic(imageCharacteristic);
        writing = false;
        if (callback != null) {
            callback.onFinish(success);
        }
        callback = null;
    }

    /**
     * Sends at most one packet per call and advances both offsets by its length. Example with 300
     * bytes, maxPacket 128 and chunkLimit 256: two 128-byte packets fill the window, the next call
     * sends nothing, and once chunkOffset is back at 0 the check 256+128>=300 gives min(44,
     * 256)=44 bytes, after which a further call finishes with success.
     */
    public void writeNextChunk() {
        if (dataOffset < binData.length && chunkOffset < chunkLimit) {
            byte[] buffer;
            // Packet size is capped by the remaining data, the remaining chunk and maxPacket
            if (dataOffset + maxPacket >= binData.length) {
                buffer = new byte[Math.min(binData.length - dataOffset, chunkLimit - chunkOffset)];
            } else if (chunkOffset + maxPacket >= chunkLimit) {
                buffer = new byte[chunkLimit - chunkOffset];
            } else {
                buffer = new byte[maxPacket];
            }

            Log.d("", "write data offset: " + dataOffset + " size: " + buffer.length);

            System.arraycopy(binData, dataOffset, buffer, 0, buffer.length);
            dataCharacteristic.setValue(buffer);
            gatt.writeCharacteristic(dataCharacteristic);

            dataOffset += buffer.length;
            chunkOffset += buffer.length;

            if (callback != null) {
                callback.onProgress((float) dataOffset / binData.length);
            }
        } else if (dataOffset >= binData.length) {
            finishWrite(true);
        }
    }

    // Builds the 18-byte image header and writes it to the image characteristic
    public void sendBinHead() {
        // Runs the setup sequence first; sendParams calls back here once paramsDone is set.
        if (!paramsDone) {
            sendParams();
            return;
        }

        byte[] header;

        // Type 1 declares the fixed frame size width*height*2, other types declare binData.length;
        // all other fields match.
        if (binType == 1) {
            int binSize = width * height * 2, ver = version;
            header = new byte[18];
            header[0] = (byte) 0xf6;
            header[1] = binType;
            header[2] = (byte) width;
            header[3] = (byte) height;
            header[4] = 0;
            header[5] = 0;
            header[6] = (byte) 0x10;
            // Size is big-endian in bytes 7-10, e.g. 25600 becomes 00 00 64 00; the version in
            // bytes 13-16 follows the same order, so 0x40000000 gives 40 00 00 00.
            header[7] = (byte) ((binSize >> 24) & 255);
            header[8] = (byte) ((binSize >> 16) & 255);
            header[9] = (byte) ((binSize >> 8) & 255);
            header[10] = (byte) (binSize & 255);
            header[11] = (byte) ((checksum >> 8) & 255);
            header[12] = (byte) (checksum & 255);
            header[13] = (byte) ((ver >> 24) & 255);
            header[14] = (byte) ((ver >> 16) & 255);
            header[15] = (byte) ((ver >> 8) & 255);
            header[16] = (byte) (ver & 255);
            header[17] = flags;
        } else {
            Log.d("", "writeBinhead()");
            int binSize = binData.length, ver = version;
            header = new byte[18];
            header[0] = (byte) 0xf6;
            header[1] = binType;
            header[2] = (byte) width;
            header[3] = (byte) height;
            header[4] = 0;
            header[5] = 0;
            header[6] = (byte) 0x10;
            header[7] = (byte) ((binSize >> 24) & 255);
            header[8] = (byte) ((binSize >> 16) & 255);
            header[9] = (byte) ((binSize >> 8) & 255);
            header[10] = (byte) (binSize & 255);
            header[11] = (byte) ((checksum >> 8) & 255);
            header[12] = (byte) (checksum & 255);
            header[13] = (byte) ((ver >> 24) & 255);
            header[14] = (byte) ((ver >> 16) & 255);
            header[15] = (byte) ((ver >> 8) & 255);
            header[16] = (byte) (ver & 255);
            header[17] = flags;

        }

        Log.d("", "writeRequestImageUpdate");
        if (ctrlCharacteristic != null) {
            imageCharacteristic.setValue(header);
            gatt.writeCharacteristic(imageCharacteristic);
        } else {
            Log.e("", "writeRequestImageUpdate");
        }
    }

}
