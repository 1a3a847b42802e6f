/*
 * Keeps a set of ClientEventAdapter listeners and defines ListenerEvent, whose subclasses each
 * route their data to one adapter method; ListenerDispatchTask runs one event against a snapshot
 * of the listeners.
 */
package app.bluetooth.client.dispatch;

import android.os.Handler;
import android.os.Looper;

import app.bluetooth.client.event.ClientEventAdapter;

import java.util.HashSet;

/**
 * 事件分发处理
 */
class ListenerHub {


    final HashSet<ClientEventAdapter> listeners = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 事件分发的线程计算
     */
    class ListenerDispatchTask implements Runnable {

        final ListenerEvent event;

        ListenerDispatchTask(ListenerEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            if (listeners.isEmpty() || event == null) return;
            // Iterates a copy so adapters added or removed during a callback cannot break the loop
            // with a ConcurrentModificationException.
            final HashSet<ClientEventAdapter> adapters = new HashSet(listeners);

            // HashSet iteration order is unspecified, so adapters receive an event in no fixed
            // order.
            for (ClientEventAdapter adapter : adapters) {
                // A HashSet may hold one null entry, which is skipped here.
                if (adapter != null) {
                    event.dispatch(adapter);
                }
            }
        }
    }


    abstract static class ListenerEvent{

        abstract void dispatch(ClientEventAdapter callback);
    }

}
