/*
 * Finds and connects a headset with one fixed name. start first checks the bonded devices and,
 * through a reflective isConnected call, adopts one that is already connected; otherwise startScan
 * registers the receiver and runs discovery. The receiver then drives found → bond → headset
 * profile proxy, and on an A2DP connection stores the device and unregisters itself.
 * connectedDevice holds the result, and an ACTION_SCAN_BT_FINISH broadcast marks the end: on
 * success, or when the 30-second timer fires with nothing connected.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelberen.band.ProfitApp;

import java.lang.reflect.Method;
import java.util.Iterator;

public class BluetoothScanner {
    /**
     * Set by checkConnectedDevice or by an A2DP connection event; it stays null until one of them
     * succeeds, and both start and the timeout test it.
     */
    public BluetoothDevice connectedDevice;
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            byte actionIndex = -1;
            // The hash case only narrows the match; equals confirms it, since different strings
            // can share a hash code.
            switch(action.hashCode()) {
            case 1244161670:
                if (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
                    actionIndex = 0;
                }
                break;
            case 1167529923:
                if (action.equals("android.bluetooth.device.action.FOUND")) {
                    actionIndex = 1;
                }
                break;
            case 2116862345:
                if (action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                    actionIndex = 2;
                }
            }

            BluetoothDevice device;
            int connectionState;
            // Any other action, such as the playing-state or adapter-state broadcasts that are
            // also in the filter, leaves actionIndex at -1 and matches no case.
            switch(actionIndex) {
            case 0:
                connectionState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                // The receiver is then unregistered, so no later events are handled.
                if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                    connectedDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    ProfitApp.instance.unregisterReceiver(receiver);
                    Intent finishIntent = new Intent("ACTION_SCAN_BT_FINISH");
                    ProfitApp.instance.sendBroadcast(finishIntent);
                }
                break;
            case 1:
                device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // A device without a name never matches, because equals on the constant returns
                // false for null. Discovery is cancelled before createBond, so the bond starts
                // with no scan running.
                if ("Audio X".equals(device.getName())) {
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    device.createBond();
                }
                break;
            case 2:
                connectionState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", BluetoothDevice.BOND_NONE);
                device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Only the bonded state continues the chain; the headset proxy is requested
                // asynchronously, and the listener is given this scanner and the device.
                if (connectionState == BluetoothDevice.BOND_BONDED) {
                    BluetoothAdapter.getDefaultAdapter().getProfileProxy(ProfitApp.instance, new HeadsetServiceListener(BluetoothScanner.this, device), BluetoothProfile.HEADSET);
                }
            }

        }
    };

    public final void checkConnectedDevice() {
        Iterator iterator = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator();

        while(iterator.hasNext()) {
            BluetoothDevice device = (BluetoothDevice)iterator.next();
            if ("Audio X".equals(device.getName())) {
                boolean isConnect = false;

                try {
                    // isConnected is looked up reflectively; if the lookup or the call throws,
                    // isConnect stays false and the device is passed over.
                    Method isConnectedMethod = device.getClass().getDeclaredMethod("isConnected");
                    isConnect = (Boolean)isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isConnect) {
                    connectedDevice = device;
                    Intent intent = new Intent("ACTION_SCAN_BT_FINISH");
                    ProfitApp.instance.sendBroadcast(intent);
                    // Stops at the first connected match, so later bonded devices are not checked.
                    break;
                }
            }
        }

    }

    public void start() {
        checkConnectedDevice();
        // The scan starts only if no bonded device was already connected; otherwise the finish
        // broadcast has already been sent.
        if (connectedDevice == null) {
            startScan();
        }

    }

    public final void startScan() {
        IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.FOUND");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // Registered before startDiscovery so FOUND broadcasts from the start of the scan reach
        // the receiver.
        ProfitApp.instance.registerReceiver(receiver, filter);
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.startDiscovery()) {
            Log.d("ScanBt", "startDiscovery()");
        } else {
            Log.e("ScanBt", "startDiscovery() failed");
        }

        (new Handler(Looper.getMainLooper())).postDelayed(() -> {
            // After 30 seconds any discovery still running is stopped.
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            // Discovery may have ended on its own; the scan still finishes unless a connection
            // already finished it.
            if (connectedDevice == null) {
                Intent intent = new Intent("ACTION_SCAN_BT_FINISH");
                ProfitApp.instance.sendBroadcast(intent);
            }

        }, 30000L);
    }
}
