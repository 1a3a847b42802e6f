/*
 * Turns a device command reply into ProgressListener calls: status 0 calls onDone, and any other
 * status, or an error's code, goes to onProgress. With a null listener, both callbacks do nothing.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.callback.DeviceEventListener;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.sdcard.callback.ProgressListener;

/**
 * 空安全回调
 */
public class NullSafeForwarder implements DeviceEventListener {
    public final ProgressListener callback;

    public NullSafeForwarder(BleContext host, ProgressListener callback) {
        this.callback = callback;
    }

    @Override
    public void onError(BluetoothDevice device, BaseError error) {
        if (callback != null) callback.onProgress(error.code);
    }

    @Override
    public void onReply(BluetoothDevice device, CommandBase cmd) {
        // The null check comes before reading cmd.status, so the reply is ignored entirely when
        // there is no listener.
        if (callback == null) return;
        int status = cmd.status;
        if (status == 0) callback.onDone();
        else callback.onProgress(status);
    }
}
