/*
 * Chains one step of a sequence: when the previous stage reports done, it sends a file-chunk
 * parameter command built from its stored fields, and it passes any progress code straight on to
 * the caller's listener. The reply goes to a NullSafeForwarder, so status 0 becomes onDone and any
 * other status becomes onProgress.
 */
package app.ble.parse;

import app.sdk.protocol.packet.parameter.FileChunkParam;
import app.protocol.command.setting.SyncResponse;
import app.sdcard.callback.ProgressListener;

/**
 * 上一步成功后发送文件块参数命令
 */
public class ChannelSender implements ProgressListener {
    public final BleContext host;
    public final int mode;
    public final byte code;
    public final int length;
    public final boolean encrypted;
    public final ProgressListener callback;

    public ChannelSender(BleContext host, int mode, byte code, int length, boolean encrypted, ProgressListener callback) {
        this.host = host;
        this.mode = mode;
        this.code = code;
        this.length = length;
        this.encrypted = encrypted;
        this.callback = callback;
    }

    @Override
    public void onDone() {
        FileChunkParam info = new FileChunkParam(mode, code, length, encrypted);
        SyncResponse sync = new SyncResponse(info);
        // The send waits up to 2000 ms for the device's reply.
        host.client.sendCommand(sync, 2000, new NullSafeForwarder(host, callback));
    }

    @Override
    public void onProgress(int code) {
        callback.onProgress(code);
    }
}
