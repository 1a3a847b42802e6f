/*
 * Acts as a ProfileListener that hands each callback to the main thread and fans it out to its own
 * listener list. Each callback method wraps its arguments in a ProfileEvent subclass, posts a
 * ProfileDispatchTask and returns at once; the task later copies the list and calls the matching
 * method on every entry. Listener calls therefore all run on the main thread, in the order the
 * callbacks arrived.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import app.bluetooth.client.callback.ProfileListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 创建设备连接的事件处理的类
 */
class ProfileListenerHub implements ProfileListener {

    /**
     * Wrapped with synchronizedList so individual add, remove and copy operations from different
     * threads are serialized on the list's lock.
     */
    final List<ProfileListener> listeners = Collections.synchronizedList(new ArrayList<ProfileListener>());

    /**
     * Bound to the main looper, so every posted task runs on the UI thread regardless of which
     * thread delivered the original callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Base for the five event kinds below; each subclass stores one callback's arguments and
     * replays them on a given listener.
     */
    abstract static class ProfileEvent {

        abstract void dispatch(ProfileListener callback);
    }

    /**
     * 分发的线程计算
     */
    class ProfileDispatchTask implements Runnable {

        final ProfileEvent event;

        ProfileDispatchTask(ProfileEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // Nothing to do for a null event or when no listener is registered; the empty check
            // also skips making the copy.
            if (event == null) return;
            if (listeners.isEmpty()) return;

            // The copy constructor takes a snapshot under the synchronized list's lock, so the
            // loop below needs no lock and later registrations do not affect this delivery.
            final List<ProfileListener> list = new ArrayList<>(listeners);
            for (ProfileListener listener : list) {
                // An exception from one listener ends the loop, so listeners after it in the
                // snapshot miss this event.
                event.dispatch(listener);
            }
        }
    }

    class ProfileStateEvent extends ProfileEvent {

        final boolean enable;
        final int state;
        final BluetoothProfile proxy;

        ProfileStateEvent(boolean enable, int state, BluetoothProfile proxy) {
            this.enable = enable;
            this.state = state;
            this.proxy = proxy;
        }

        @Override
        void dispatch(ProfileListener callback) {
            callback.onProfileStateChanged(enable, state, proxy);
        }
    }

    class ProfileDeviceCountEvent extends ProfileEvent {

        final BluetoothDevice device;
        final int count;

        ProfileDeviceCountEvent(BluetoothDevice device, int count) {
            this.device = device;
            this.count = count;
        }

        @Override
        void dispatch(ProfileListener callback) {
            callback.onConnectionStateChanged(device, count);
        }
    }

    class ProfileDeviceStatusEvent extends ProfileEvent{

        final BluetoothDevice device;
        final int status;

        ProfileDeviceStatusEvent(BluetoothDevice device, int status) {
            this.device = device;
            this.status = status;
        }

        @Override
        void dispatch(ProfileListener callback) {
            callback.onBondStateChanged(device, status);
        }
    }

    class ProfileUuidsEvent extends ProfileEvent {

        final BluetoothDevice mDevice;
        final ParcelUuid[] mParcelUuids;

        ProfileUuidsEvent(BluetoothDevice device, ParcelUuid[] parcelUuids) {
            this.mDevice = device;
            this.mParcelUuids = parcelUuids;
        }

        @Override
        void dispatch(ProfileListener callback) {
            callback.onServiceUuidsFound(mDevice, mParcelUuids);
        }
    }

    class ProfileDeviceValueEvent extends ProfileEvent {

        final BluetoothDevice device;
        final int mRssi;

        ProfileDeviceValueEvent(BluetoothDevice device, int rssi) {
            this.device = device;
            this.mRssi = rssi;
        }

        @Override
        void dispatch(ProfileListener callback) {
            callback.onRssiUpdated(device, mRssi);
        }
    }

    @Override
    public void onProfileStateChanged(boolean enable, int state, BluetoothProfile proxy) {
        final ProfileEvent event = new ProfileStateEvent(enable, state, proxy);
        // post queues the task behind earlier ones on the main looper, so listeners see events in
        // call order; its boolean result is ignored.
        handler.post(new ProfileDispatchTask(event));
    }

    @Override
    public void onConnectionStateChanged(BluetoothDevice device, int count) {
        final ProfileEvent event = new ProfileDeviceCountEvent(device, count);
        handler.post(new ProfileDispatchTask(event));
    }

    @Override
    public void onBondStateChanged(BluetoothDevice device, int status) {
        final ProfileEvent event = new ProfileDeviceStatusEvent(device, status);
        handler.post(new ProfileDispatchTask(event));
    }

    @Override
    public void onServiceUuidsFound(BluetoothDevice device, ParcelUuid[] uuids) {
        final ProfileEvent event = new ProfileUuidsEvent(device, uuids);
        handler.post(new ProfileDispatchTask(event));
    }

    @Override
    public void onRssiUpdated(BluetoothDevice device, int rssi) {
        final ProfileEvent event = new ProfileDeviceValueEvent(device, rssi);
        handler.post(new ProfileDispatchTask(event));
    }
}
