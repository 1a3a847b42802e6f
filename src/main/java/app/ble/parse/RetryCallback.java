package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.sdk.protocol.packet.parameter.StartFileBrowseParam;
import c.c.e.protocol.callback.DeviceEventListener;
import app.protocol.command.setting.VolumeCommand;
import app.sdcard.callback.ProgressListener;
import app.sdcard.model.PathData;

/**
 * 重发命令（状态为3）
 */
public class RetryCallback implements DeviceEventListener {
    public final BleContext host;
    public final PathData pathData;
    public final byte[] payload;
    public final ProgressListener callback;

    public RetryCallback(BleContext host, PathData pathData, byte[] payload, ProgressListener callback) {
        this.host = host;
        this.pathData = pathData;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void onError(BluetoothDevice device, BaseError error) {
        // Transport errors pass the error code through and are not retried.
        if (callback != null) callback.onProgress(error.code);
    }

    @Override
    public void onReply(BluetoothDevice device, CommandBase cmd) {
        int status = cmd.status;
        // Status 3 triggers a resend while pathData.repeatTimes is above zero; each retry
        // decrements it, so repeatTimes 2 allows at most two resends.
        if (status == 3 && pathData.repeatTimes > 0) {
            pathData.repeatTimes = pathData.repeatTimes - 1;
            // The resend runs on the host handler after 500 ms with a fresh RetryCallback sharing
            // the same pathData, so the counter carries across retries.
            host.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VolumeCommand command = new VolumeCommand(new StartFileBrowseParam(pathData));
                    host.client.sendCommand(command, 2000, new RetryCallback(host, pathData, payload, callback));
                }
            }, 500);
        } else {
            if (status == 0) {
                if (callback != null) callback.onDone();
            } else {
                // Any other non-zero status, including 3 once retries are spent, reports code 160.
                if (callback != null) callback.onProgress(160);
            }
        }

    }
}
