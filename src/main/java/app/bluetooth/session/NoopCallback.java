/*
 * Receives a command reply or error and discards both, for commands whose result the sender does
 * not act on. The owner argument is not kept.
 */
package app.bluetooth.session;

import android.bluetooth.BluetoothDevice;

import c.c.e.protocol.callback.DeviceEventListener;
import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;

/**
 * 空回调
 */
public class NoopCallback implements DeviceEventListener {
    public NoopCallback(FileSender owner) {
    }

    @Override
    public void onError(BluetoothDevice device, BaseError error) {

    }

    @Override
    public void onReply(BluetoothDevice device, CommandBase cmd) {

    }
}
