/*
 * Maps a command reply to ProgressListener calls: status 0 calls onDone, any other status goes to
 * onProgress, and a transport error passes its code to onProgress. Unlike NullSafeForwarder, it
 * never checks the listener for null, so a listener must be supplied.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.callback.DeviceEventListener;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.sdcard.callback.ProgressListener;

/**
 * 内部结果回调
 */
public class ResultForwarder implements DeviceEventListener {
    public final ProgressListener callback;

    public ResultForwarder(BleContext host, ProgressListener callback) {
        this.callback = callback;
    }

    @Override
    public void onError(BluetoothDevice device, BaseError error) {
        callback.onProgress(error.code);
    }

    @Override
    public void onReply(BluetoothDevice device, CommandBase cmd) {
        int status = cmd.status;
        if (status == 0) callback.onDone();
        else callback.onProgress(status);
    }
}
