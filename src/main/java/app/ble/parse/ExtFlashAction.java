/*
 * Carries an ExternalFlashMsgResponse from CommandQueue.onReply together with its device, and on
 * dispatch passes that same response object to each listener's onReply on the main thread, where
 * the queue's handler runs.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import app.telvavio.response.ExternalFlashMsgResponse;
import c.c.e.protocol.callback.DeviceCallbackAdapter;

/**
 * 外部存储应答事件
 */
public class ExtFlashAction extends CommandQueue.Event {

    public final BluetoothDevice device;
    public final ExternalFlashMsgResponse resp;

    public ExtFlashAction(CommandQueue queue, BluetoothDevice device, ExternalFlashMsgResponse resp) {
        this.device = device;
        this.resp = resp;
    }

    @Override
    public void deliver(DeviceCallbackAdapter callback) {
        callback.onReply(device, resp);
    }
}
