/*
 * Acts as a BluetoothGattCallback that handles no event itself. Each overridden platform callback
 * and each of the seven added device callbacks packs its arguments into an EventTask and posts an
 * EventRunner to a main-looper Handler. When it runs, the runner copies the listeners and calls
 * the matching method on each one, so listeners always run on the main thread in posting order.
 * Platform callbacks not overridden here, such as onDescriptorRead or onReadRemoteRssi, keep the
 * empty inherited body and reach no listener.
 */
package app.bluetooth.client.dispatch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import app.bluetooth.client.callback.GattEventCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Dispatches GATT events to registered GattEventCallback listeners
 * on the main thread.
 */
public class GattEventDispatcher extends GattEventCallback {

  /**
   * Public and synchronized so other code can add or remove listeners from any thread while
   * runners copy it on the main thread.
   */
  public final List<GattEventCallback> listeners =
      Collections.synchronizedList(new ArrayList<>());

  /**
   * Bound to the main looper at construction, so every posted runner executes on the main thread,
   * whichever thread invoked the callback.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * One queued callback. dispatchTo runs once per listener with the same stored arguments, so
   * three listeners get three identical calls.
   */
  public abstract static class EventTask {
    public abstract void dispatchTo(GattEventCallback listener);
  }

  public class EventRunner implements Runnable {
    public final EventTask task;

    public EventRunner(EventTask task) {
      this.task = task;
    }

    @Override
    public void run() {
      // Listeners are read when the runner executes, not when it is posted: one added in between
      // gets the event, one removed misses it, and with none the event is dropped.
      if (task == null || listeners.isEmpty()) return;
      // Iterating a copy lets a listener add or remove listeners inside its callback without a
      // ConcurrentModificationException, and the list lock is not held while callbacks run.
      List<GattEventCallback> snapshot = new ArrayList<>(listeners);
      for (GattEventCallback listener : snapshot) {
        task.dispatchTo(listener);
      }
    }
  }

  @Override
  public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    ConnectionStateEvent task = new ConnectionStateEvent(this, gatt, status, newState);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    ServicesDiscoveredEvent task = new ServicesDiscoveredEvent(this, gatt, status);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    CharacteristicReadEvent task = new CharacteristicReadEvent(this, gatt, characteristic, status);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    CharacteristicWriteEvent task = new CharacteristicWriteEvent(this, gatt, characteristic, status);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    // Unlike the read and write tasks, this one captures the characteristic's value when it is
    // posted instead of reading it when it runs.
    CharacteristicChangedEvent task = new CharacteristicChangedEvent(this, gatt, characteristic);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    DescriptorWriteEvent task = new DescriptorWriteEvent(this, gatt, descriptor, status);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    MtuChangedEvent task = new MtuChangedEvent(this, gatt, mtu, status);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
    ReliableWriteEvent task = new ReliableWriteEvent(this, gatt, status);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onDeviceDisconnected(BluetoothDevice device) {
    DeviceDisconnectedEvent task = new DeviceDisconnectedEvent(this, device);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onDeviceConnected(BluetoothDevice device, int status) {
    DeviceConnectedEvent task = new DeviceConnectedEvent(this, device, status);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onCharacteristicNotify(BluetoothDevice device, UUID serviceUuid, UUID charUuid, byte[] value) {
    // Anonymous task capturing the effectively final parameters; the byte array is captured by
    // reference, not copied.
    EventTask task = new EventTask() {
      @Override
      public void dispatchTo(GattEventCallback listener) {
        listener.onCharacteristicNotify(device, serviceUuid, charUuid, value);
      }
    };
    handler.post(new EventRunner(task));
  }

  @Override
  public void onRssiChanged(BluetoothDevice device, int rssi, int status) {
    RssiEvent task = new RssiEvent(this, device, rssi, status);
    handler.post(new EventRunner(task));
  }

  @Override
  public void onNotificationStateChanged(BluetoothDevice device, UUID serviceUuid, UUID charUuid, boolean state) {
    EventTask task = new EventTask() {
      @Override
      public void dispatchTo(GattEventCallback listener) {
        listener.onNotificationStateChanged(device, serviceUuid, charUuid, state);
      }
    };
    handler.post(new EventRunner(task));
  }

  @Override
  public void onCharacteristicWriteData(BluetoothDevice device, UUID serviceUuid, UUID charUuid, byte[] value, int status) {
    EventTask task = new EventTask() {
      @Override
      public void dispatchTo(GattEventCallback listener) {
        listener.onCharacteristicWriteData(device, serviceUuid, charUuid, value, status);
      }
    };
    handler.post(new EventRunner(task));
  }

  @Override
  public void onBondStateChanged(BluetoothDevice device, int bondState) {
    BondStateEvent task = new BondStateEvent(this, device, bondState);
    handler.post(new EventRunner(task));
  }
}
