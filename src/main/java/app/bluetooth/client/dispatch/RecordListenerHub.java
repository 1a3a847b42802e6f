/*
 * Implements ConnectionListener by moving each incoming callback onto the main thread before
 * passing it on to a private list of ConnectionListeners. Every callback method builds a
 * RecordListenerEvent subclass holding its arguments and posts it in a RecordDispatchTask; the
 * task snapshots the list and replays the event on each entry in list order. The four event
 * classes map one to one onto the four callbacks, so adding a callback needs both a new event
 * class and a new posting method.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import app.bluetooth.client.callback.ConnectionListener;
import app.error.ErrorInfo;
import app.error.state.DeviceState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 连接信息的事件处理的类
 */
class RecordListenerHub implements ConnectionListener {

    // 事件的回调接口
    private final List<ConnectionListener> listeners = Collections.synchronizedList(new ArrayList<ConnectionListener>());

    /**
     * Main-looper handler: posted tasks run one at a time on the UI thread, in posting order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 定义抽象类事件
     */
    abstract static class RecordListenerEvent {

        abstract void dispatch(ConnectionListener callback);
    }

    /**
     * 分发线程计算
     */
    class RecordDispatchTask implements Runnable {

        final RecordListenerEvent event;

        RecordDispatchTask(RecordListenerEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // A null event or an empty list returns before any copy is made.
            if (event == null) return;
            if (listeners.isEmpty()) return;


            // Copying takes the synchronized list's lock once, so list changes made during
            // delivery only affect later events.
            final List<ConnectionListener> list = new ArrayList<>(listeners);
            for (ConnectionListener listener : list) {
                event.dispatch(listener);
            }
        }
    }

    /**
     * 设备连接状态的事件
     */
    class RecordAddedEvent extends RecordListenerEvent {

        final BluetoothDevice device;
        final DeviceState state;

        RecordAddedEvent(BluetoothDevice device, DeviceState state) {
            this.device = device;
            this.state = state;
        }

        @Override
        void dispatch(ConnectionListener callback) {
            // Delivered through onDeviceStateChanged, whose poster is the method of the same name
            // below.
            callback.onDeviceStateChanged(device, state);
        }
    }

    class RecordOnlyEvent extends RecordListenerEvent {

        final ErrorInfo info;

        RecordOnlyEvent(ErrorInfo info) {
            this.info = info;
        }

        @Override
        void dispatch(ConnectionListener callback) {
            callback.onConnectionParamsReady(info);
        }
    }

    class RecordChangedEvent extends RecordListenerEvent {

        final BluetoothDevice device;
        final DeviceState record;

        RecordChangedEvent(BluetoothDevice device, DeviceState record) {
            this.device = device;
            this.record = record;
        }

        @Override
        void dispatch(ConnectionListener callback) {
            // Same fields as RecordAddedEvent but routed to onDeviceInfoChanged, so the two
            // classes are not interchangeable.
            callback.onDeviceInfoChanged(device, record);
        }
    }

    class FlagsSetEvent extends RecordListenerEvent {

        final boolean scan;
        final boolean driverFixed;

        FlagsSetEvent(boolean scan, boolean driverFixed) {
            this.scan = scan;
            this.driverFixed = driverFixed;
        }

        @Override
        void dispatch(ConnectionListener callback) {
            callback.onScanStateChanged(scan, driverFixed);
        }
    }

    @Override
    public void onDeviceStateChanged(BluetoothDevice device, DeviceState record) {
        final RecordListenerEvent event = new RecordAddedEvent(device, record);
        handler.post(new RecordDispatchTask(event));
    }

    @Override
    public void onScanStateChanged(boolean scan, boolean driverFixed) {
        // scan is passed on as the first argument; the value is not altered.
        final RecordListenerEvent event = new FlagsSetEvent(scan, driverFixed);
        // Posting returns immediately; listeners get the flags later on the main thread, even when
        // this method itself is called there.
        handler.post(new RecordDispatchTask(event));
    }

    @Override
    public void onConnectionParamsReady(ErrorInfo info) {
        final RecordListenerEvent event = new RecordOnlyEvent(info);
        handler.post(new RecordDispatchTask(event));
    }

    @Override
    public void onDeviceInfoChanged(BluetoothDevice device, DeviceState record) {
        final RecordListenerEvent event = new RecordChangedEvent(device, record);
        handler.post(new RecordDispatchTask(event));
    }
}
