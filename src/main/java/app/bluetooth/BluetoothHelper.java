/*
 * Builds one GattClientImpl that plays two roles: it is the client that opens links, and it is the
 * listener that the dispatcher hands platform GATT events to. An adapter registered on that client
 * keeps the list of connected devices and posts every event as a task on callbackQueue's handler.
 * Other classes reach the link through the static instance. The constructor does not set instance.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import app.bluetooth.client.GattClient;
import app.bluetooth.client.GattClientImpl;
import app.bluetooth.client.callback.GattEventCallback;
import app.bluetooth.client.dispatch.GattEventDispatcher;
import app.bluetooth.client.event.ClientEventAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Owns the watch's link. bluetoothOp opens it over GATT with connectClient as the platform
 * callback, and clientListener (the same client) takes the GATT events from connectClient. What
 * the link reports reaches bluetoothListener, which queues it on callbackQueue for the controller's
 * callback: every connection state as a DeviceActionTask, every received value as a
 * DeviceDataCallback.
 */
public class BluetoothHelper {

    public static volatile BluetoothHelper instance;

    public final CallbackQueue callbackQueue = new CallbackQueue();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final GattEventDispatcher connectClient = new GattEventDispatcher();
    public final GattClient bluetoothOp;
    public final GattEventCallback clientListener;
    /**
     * Devices whose link is up, the latest last.
     */
    public final List<BluetoothDevice> devices = new ArrayList<>();

    public final ClientEventAdapter bluetoothListener = new ClientEventAdapter() {
        @Override
        public void onConnectionChange(BluetoothDevice device, int state) {
            if (state != BluetoothProfile.STATE_CONNECTED) {
                // Any state other than connected removes the device, CONNECTING included, because
                // the client reports CONNECTING before a link is up.
                devices.remove(device);
            } else if (!devices.contains(device)) {
                devices.add(device);
            }
            // The state is posted even when the device list did not change.
            post(new DeviceActionTask(callbackQueue, device, state));
        }

        @Override
        public void onServiceContent(BluetoothDevice device, UUID serviceUuid, UUID charUuid, byte[] value) {
            post(new DeviceDataCallback(callbackQueue, device, value));
        }
    };

    public BluetoothHelper() {
        GattClientImpl client = new GattClientImpl(connectClient, handler);
        bluetoothOp = client;
        clientListener = client;
        // The client is wired into the dispatcher before its own listener is registered, so no
        // GATT event arrives before both are in place.
        connectClient.listeners.add(clientListener);
        bluetoothOp.registerListener(bluetoothListener);
    }

    public BluetoothDevice getConnectedDevice() {
        // Returns the most recently connected device, or null when none is connected.
        return devices.isEmpty() ? null : devices.get(devices.size() - 1);
    }

    public boolean isDeviceConnected(String address) {
        for (BluetoothDevice device : devices) {
            // The addresses are compared with exact, case-sensitive string equality.
            if (device.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    private void post(CallbackQueue.QueueCallback task) {
        // Connection states and data both go through this one handler, so they reach the
        // controller in the order they arrived.
        callbackQueue.handler.post(callbackQueue.new CallbackDispatcher(task, null));
    }
}
