/*
 * Runs the format step after a prior stage finishes: onDone sends a TimeSyncCommand carrying
 * formatCode and waits up to 30 seconds for the reply. A reply with status 0 completes the
 * caller's listener. A non-zero status, or the code of a transport error, goes to onProgress
 * instead. Every forward is skipped when the listener is null.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import c.c.e.protocol.callback.DeviceEventListener;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.protocol.command.setting.TimeSyncCommand;
import app.sdcard.callback.ProgressListener;

/**
 * 启动格式化（等待30s）
 */
public class FormatStarter implements ProgressListener {
    public final BleContext host;
    public final int formatCode;
    public final ProgressListener callback;

    public FormatStarter(BleContext host, int formatCode, ProgressListener callback) {
        this.host = host;
        this.formatCode = formatCode;
        this.callback = callback;
    }

    @Override
    public void onDone() {
        Log.e("sen", "开始格式化");
        TimeSyncCommand command = new TimeSyncCommand(new TimeSyncCommand.TimeSyncBody(formatCode));
        // The 30_000 ms timeout gives the device time to finish formatting before the wait for a
        // reply ends.
        host.client.sendCommand(command, 30_000, new DeviceEventListener() {
            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                if (callback != null) callback.onProgress(error.code);
            }

            @Override
            public void onReply(BluetoothDevice device, CommandBase cmd) {
                Log.e("sen", "格式化结束--->" + cmd.status);
                if (callback == null) return;
                int status = cmd.status;
                if (status != 0) {
                    callback.onProgress(status);
                } else {
                    callback.onDone();
                }
            }
        });
    }

    @Override
    public void onProgress(int code) {
        if (callback != null) callback.onProgress(code);
    }
}
