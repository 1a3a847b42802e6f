/*
 * Receives DeviceListener calls on any thread, wraps each in a task and posts it to a main-looper
 * Handler. Each EventRunner then replays its task over a copy of the listeners. Because posts
 * queue in call order, listeners see events in the order the calls arrived.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import app.bluetooth.client.callback.DeviceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Dispatches device events to registered DeviceListener listeners
 * on the main thread.
 */
public class DeviceEventDispatcher implements DeviceListener {
  /**
   * Public and synchronized so listeners can be added or removed from any thread. Runners read it
   * when they execute, so a listener added after a post but before its run still gets that event.
   */
  public final List<DeviceListener> listeners = Collections.synchronizedList(new ArrayList<>());

  public static abstract class EventTask {
    public abstract void dispatchTo(DeviceListener listener);
  }

  public final Handler handler = new Handler(Looper.getMainLooper());
  public class EventRunner implements Runnable {
    public final EventTask task;

    public EventRunner(EventTask task) {
      this.task = task;
    }

    @Override
    public void run() {
      // With no listeners the event is dropped, not kept for later registrations.
      if (task == null || listeners.isEmpty()) return;
      // Iterating a copy lets a listener unregister itself mid-dispatch without a
      // ConcurrentModificationException.
      List<DeviceListener> snapshot = new ArrayList<>(listeners);
      for (DeviceListener listener : snapshot) {
        task.dispatchTo(listener);
      }
    }
  }

  @Override
  public void onDataRead(BluetoothDevice device, UUID uuid, int status) {
    DataReadEvent task = new DataReadEvent(this, device, uuid, status);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onDataChanged(BluetoothDevice device, UUID uuid, byte[] value) {
    DataChangedEvent task = new DataChangedEvent(this, device, uuid, value);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onDeviceDetached(BluetoothDevice device) {
    DeviceDetachedEvent task = new DeviceDetachedEvent(this, device);
    handler.post(new EventRunner(task));
  }
}
