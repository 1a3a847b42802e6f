/*
 * Gives empty default implementations of device event hooks, so a subclass overrides only the ones
 * it needs. The hooks cover status and enable changes, connection, parse errors carried as
 * BaseError, ExternalFlashMsgResponse replies, and decoded command replies and results.
 */
package c.c.e.protocol.callback;

import android.bluetooth.BluetoothDevice;

import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.telvavio.response.ExternalFlashMsgResponse;

public abstract class DeviceCallbackAdapter {
    public void onStatus(BluetoothDevice device, int status) {

    }
    public void onEnabled(BluetoothDevice device, boolean isEnabled) {

    }

    public void onConnected(BluetoothDevice device) {

    }
    public void onParseError(BluetoothDevice device, BaseError error) {

    }

    public  void onReply(BluetoothDevice device, ExternalFlashMsgResponse resp){

    }
    public void onCommandReply(BluetoothDevice device, CommandBase command) {

    }

    public void onCommandResult(BluetoothDevice device, CommandBase command) {
    }
}
