/*
 * Wraps a DeviceEventListener so that a reply with status 3 is resent after 500 ms on the owner's
 * main handler, while any other reply goes on to next. The same instance is passed as the callback
 * for every resend, so retryCount spans one command's retries; it returns to 0 when a reply is
 * forwarded or an error arrives.
 */
package app.bt.handler;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import c.c.e.protocol.callback.DeviceEventListener;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;

/**
 * 发送命令失败重复重发。
 */
public class RetryCallback implements DeviceEventListener {
    public final BaseWatchConnection owner;
    public final int timeout;
    /**
     * 已重试的次数。
     */
    public int retryCount;
    /**
     * May be null, in which case replies and errors stop here after the reset.
     */
    public final DeviceEventListener next;

    public RetryCallback(BaseWatchConnection owner, int timeout, DeviceEventListener next) {
        this.owner = owner;
        this.timeout = timeout;
        this.next = next;
        this.retryCount = 0;
    }

    @Override
    public void onError(BluetoothDevice device, BaseError error) {
        this.retryCount = 0;

        if (this.next != null) {
            next.onError(device, error);
        }
    }

    @Override
    public void onReply(BluetoothDevice device, CommandBase command) {
        // 状态码为3时延迟500ms重发，最多3次
        boolean retry = command.status == 3 && (++this.retryCount) < 3;

        if (!retry) {
            this.retryCount = 0;

            if (this.next != null) {
                next.onReply(device, command);
            }

        } else {
            Handler handler = owner.mainHandler;
            handler.postDelayed(() -> RetryCallback.this.owner.sendCommand(command, this.timeout, RetryCallback.this), 500);
        }
    }

}
