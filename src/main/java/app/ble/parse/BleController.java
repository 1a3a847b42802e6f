/*
 * Forwards device-protocol callbacks from DeviceCommandAdapter to every registered listener,
 * always on the Android main thread. Each override wraps its arguments in a ProfileEvent, post()
 * queues a ProfileDispatchTask on a main-looper Handler, and the task's run() hands the event
 * through deliver() to a snapshot of the listeners. Because one Handler carries all posts,
 * listeners see events in the order they were posted.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import c.c.e.packet.model.BaseError;
import c.c.e.packet.model.CommandBase;
import c.c.e.protocol.command.DeviceCommandAdapter;

import java.util.HashSet;

/**
 * 蓝牙控制
 */
public class BleController extends DeviceCommandAdapter {
    /**
     * Shared between callers that register listeners and the dispatch task; it is read when the
     * task runs, not when the event is posted, so membership at run time decides who gets each
     * event.
     */
    public final HashSet<DeviceCommandAdapter> listeners = new HashSet<>();
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * calls the overrides.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onConnected(BluetoothDevice device) {
        post(new DeviceEvent(this, device));
    }

    @Override
    public void onCommandReply(BluetoothDevice device, CommandBase cmd) {
        post(new DataEvent(this, device, cmd));
    }

    @Override
    public void onCommandResult(BluetoothDevice device, CommandBase cmd) {
        post(new ResponseEvent(this, device, cmd));
    }

    @Override
    public void onParseError(BluetoothDevice device, BaseError e) {
        post(new ErrorEvent(this, device, e));
    }

    @Override
    public void onEnabled(BluetoothDevice device, boolean enable) {
        post(new ConnectionChangedEvent(this, device, enable));
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        post(new ProfileEvent() {
            @Override
            public void deliver(DeviceCommandAdapter callback) {
                callback.onDeviceReady(device);
            }
        });
    }

    @Override
    public void onMtuChanged(int mtu) {
        post(new ControllerEvent(this, mtu));
    }

    @Override
    public void notifyStatus(int status) {
        // The status code is wrapped in the inner ErrorTask, which calls notifyStatus on each
        // listener.
        post(new ErrorTask(status));
    }

    @Override
    public void onOtaResource(BluetoothDevice device) {
        post(new ProfileEvent() {
            @Override
            public void deliver(DeviceCommandAdapter callback) {
                callback.onOtaResource(device);
            }
        });
    }

    @Override
    public void onDeviceName(BluetoothDevice device, String name) {
        post(new DeviceNameAction(this, device, name));
    }

    /**
     * A status code (such as a failed file-system start's), delivered to each listener.
     */
    public class ErrorTask extends ProfileEvent {
        public final int code;

        public ErrorTask(int code) {
            this.code = code;
        }

        @Override
        public void deliver(DeviceCommandAdapter callback) {
            callback.notifyStatus(code);
        }
    }

    public abstract static class ProfileEvent {
        public abstract void deliver(DeviceCommandAdapter callback);
    }

    public final void post(ProfileEvent event) {
        handler.post(new ProfileDispatchTask(event));
    }

    public class ProfileDispatchTask implements Runnable {
        public final ProfileEvent event;


        public ProfileDispatchTask(ProfileEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // An empty listener set or a null event drops the event; nothing is kept for listeners
            // added later.
            if (!listeners.isEmpty() && event != null) {
                // The copy lets a listener add or remove listeners from inside deliver without
                // disturbing this loop.
                HashSet<DeviceCommandAdapter> listeners = new HashSet<>(BleController.this.listeners);
                for (DeviceCommandAdapter l : listeners) {
                    event.deliver(l);
                }
            }
        }
    }
}
