/*
 * Relays AdapterListener callbacks to a private list of AdapterListeners on the main thread. Each
 * of the three callback methods wraps its arguments in a StateEvent subclass and posts a
 * StateDispatchTask; the task copies the list and calls the same-named method on every entry.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import app.bluetooth.client.callback.AdapterListener;
import app.error.ErrorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 标志状态的事件处理的类
 */
class StateListenerHub implements AdapterListener{

    /**
     * Synchronized wrapper, so the copy taken in StateDispatchTask sees a consistent list even
     * while other threads modify it.
     */
    private final List<AdapterListener> listeners = Collections.synchronizedList(new ArrayList<AdapterListener>());

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 定义抽象事件的类
     */
    abstract static class StateEvent {

        abstract void dispatch(AdapterListener callback);
    }

    /**
     * 分发线程的计算的类
     */
    class StateDispatchTask implements Runnable {

        final StateEvent event;

        StateDispatchTask(StateEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // Early returns for a null event or no listeners; an empty list means the event is
            // dropped, not kept for listeners that register later.
            if (event == null) return;
            if (listeners.isEmpty()) return;

            // Snapshot of the list; iterating it instead of the live list avoids holding the lock
            // while listener code runs.
            final List<AdapterListener> list = new ArrayList<>(listeners);

            for (AdapterListener listener : list) {
                event.dispatch(listener);
            }
        }
    }

    class StateRecordEvent extends StateEvent {

        final BluetoothDevice device;
        final ErrorInfo info;

        StateRecordEvent(BluetoothDevice device, ErrorInfo info) {
            this.device = device;
            this.info = info;
        }

        @Override
        void dispatch(AdapterListener callback) {
            callback.onConnectionParamsUpdated(device, info);
        }
    }

    class StateDeviceEvent extends StateEvent {

        final BluetoothDevice device;
        final int rssi;

        StateDeviceEvent(BluetoothDevice device, int rssi) {
            this.device = device;
            this.rssi = rssi;
        }

        @Override
        void dispatch(AdapterListener callback) {
            callback.onDeviceRssiRead(device, rssi);
        }
    }

    class StateFlagsEvent extends StateEvent {

        final boolean enabled;
        /**
         * Field order matches onAdapterEnabledChanged's parameters, enabled first, then
         * changedByUs.
         */
        final boolean changedByUs;

        StateFlagsEvent(boolean enabled, boolean changedByUs) {
            this.enabled = enabled;
            this.changedByUs = changedByUs;
        }

        @Override
        void dispatch(AdapterListener callback) {
            callback.onAdapterEnabledChanged(enabled, changedByUs);
        }
    }

    @Override
    public void onAdapterEnabledChanged(boolean enabled, boolean changedByUs) {
        final StateEvent event = new StateFlagsEvent(enabled, changedByUs);
        // The handler defers delivery, so this returns before any listener runs, even when called
        // on the main thread.
        handler.post(new StateDispatchTask(event));
    }

    @Override
    public void onConnectionParamsUpdated(BluetoothDevice device, ErrorInfo info) {
        final StateEvent event = new StateRecordEvent(device, info);
        handler.post(new StateDispatchTask(event));
    }

    @Override
    public void onDeviceRssiRead(BluetoothDevice device, int rssi) {
        final StateEvent event = new StateDeviceEvent(device, rssi);
        handler.post(new StateDispatchTask(event));
    }
}
