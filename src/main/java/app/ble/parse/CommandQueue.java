/*
 * Re-dispatches DeviceCallbackAdapter callbacks, including status and external-flash replies, to a
 * set of listeners on the Android main thread. Each override packs its arguments into an Event
 * subclass; post() wraps that in a DispatchTask queued on a main-looper Handler, and run() later
 * hands the event to a copy of the current listeners. It is the DeviceCallbackAdapter counterpart
 * of BleController and keeps the same post-then-deliver order.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import app.telvavio.response.ExternalFlashMsgResponse;
import c.c.e.protocol.callback.DeviceCallbackAdapter;

import java.util.HashSet;

/**
 * 回调队列
 */
public class CommandQueue extends DeviceCallbackAdapter {
    /**
     * Read when the task runs, so a listener added between post and run still receives the event;
     * the order among listeners follows HashSet iteration and is not fixed.
     */
    public final HashSet<DeviceCallbackAdapter> listeners = new HashSet<>();
    public final Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onStatus(BluetoothDevice device, int state) {
        post(new ConnectionStateAction(this, device, state));
    }

    @Override
    public void onReply(BluetoothDevice device, ExternalFlashMsgResponse response) {
        post(new ExtFlashAction(this, device, response));
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        post(new DeviceSwitchAction(this, device));
    }

    @Override
    public void onCommandReply(BluetoothDevice device, CommandBase cmd) {
        post(new PacketAction(this, device, cmd));
    }

    @Override
    public void onCommandResult(BluetoothDevice device, CommandBase cmd) {
        post(new ParsedDataAction(this, device, cmd));
    }

    @Override
    public void onParseError(BluetoothDevice device, BaseError e) {
        post(new Event() {
            @Override
            public void deliver(DeviceCallbackAdapter callback) {
                callback.onParseError(device, e);
            }
        });
    }

    @Override
    public void onEnabled(BluetoothDevice device, boolean enable) {
        post(new DeviceConnectAction(this, device, enable));
    }

    public abstract static class Event {
        public abstract void deliver(DeviceCallbackAdapter callback);
    }

    public final void post(Event event) {
        handler.post(new DispatchTask(event));
    }

    public class DispatchTask implements Runnable {
        public final Event event;

        public DispatchTask(Event event) {
            this.event = event;
        }

        @Override
        public void run() {
            // With no listeners the event is discarded, not held for later.
            if (!listeners.isEmpty() && event != null) {
                // Iterating a copy lets a listener add or remove listeners inside its callback
                // without breaking the loop.
                HashSet<DeviceCallbackAdapter> listeners = new HashSet<>(CommandQueue.this.listeners);
                for (DeviceCallbackAdapter l : listeners) {
                    event.deliver(l);
                }
            }
        }
    }
}
