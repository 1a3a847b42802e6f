/*
 * Lists nearby band devices reported by a scanner it drives through broadcasts, and connects to
 * the one the user taps. init sets up the list and pull-to-refresh, then either starts a 30-second
 * scan or first asks for location and Bluetooth permissions; onRequestPermissionsResult starts the
 * scan once they are granted. Found-device broadcasts fill the adapter's list of string maps. A
 * tap stops the scan, sends a connect request and shows a blocking spinner, which the connected or
 * disconnected broadcast dismisses. On connect the tapped entry's second address is passed to
 * BluetoothController and the screen closes, reopening MainActivity when the "main" flag is set.
 */
package com.pelberen.band.ble;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import app.base.BaseActivity;
import app.scan.DeviceAdapter;
import app.bluetooth.BluetoothController;

import com.pelberen.band.R;
import com.pelberen.band.main.MainActivity;

import java.util.HashMap;

public class ScanDeviceActivity extends BaseActivity {
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.refresh)
    public SwipeRefreshLayout refresh;
    @BindView(R.id.tvPull)
    public TextView tvPull;
    /**
     * Holds the device_bt address of the tapped entry; it is set in the item listener and read
     * five seconds after the connected broadcast.
     */
    public String pendingMac;
    /**
     * Non-null while a connection attempt is pending; the item listener uses it as a guard to drop
     * further taps until connected or disconnected arrives.
     */
    public ProgressDialog progressDialog;
    public DeviceAdapter adapter;
    public BluetoothController bluetoothController;

    @Override
    public void finish() {
        // The "main" flag makes closing this screen open MainActivity; it is reset to false on
        // every finish, so it applies to one close only.
        if (userData.getBool("main", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        userData.setValue("main", Boolean.FALSE);
        super.finish();
    }

    @Override
    public String[] getActionFilter() {
        // Each action listed here has its own branch in onReceiverAction.
        return new String[]{"com.pelberen.founddevice", "com.pelberen.connected", "com.pelberen.disconnected"};
    }

    public final void startScan() {
        // Clearing before the broadcast means the list shows only devices reported during this
        // scan.
        adapter.devices.clear();
        adapter.notifyDataSetChanged();
        Intent scanIntent = new Intent("com.pelberen.scandevice");
        // The 30 here and the 30000 ms delay below have to change together, or the pull hint
        // reappears before or after the real scan ends.
        scanIntent.putExtra("scan_period", 30);
        sendBroadcast(scanIntent);
        tvPull.setVisibility(View.GONE);
        // the scan runs for 30 seconds; afterwards the pull hint is shown again
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            refresh.setRefreshing(false);
            tvPull.setVisibility(View.VISIBLE);
        }, 30000);
    }

    @Override
    public void init() {
        setToolbarTitle(R.string.scan_device);
        bluetoothController = BluetoothController.getInstance();
        adapter = new DeviceAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        refresh.setOnRefreshListener(() -> {
            startScan();
        });
        // Receives the entry's MAC and its second address; a non-null progressDialog means a
        // connection is already pending, so repeat taps return early.
        adapter.listener = (mac, btMac) -> {
            refresh.setRefreshing(false);
            if (progressDialog != null) {
                return;
            }
            pendingMac = btMac;
            // The scan is stopped before the connect request is broadcast.
            Intent stopScan = new Intent("com.pelberen.stop_scan");
            sendBroadcast(stopScan);
            Intent intent = new Intent("com.pelberen.connect_device");
            intent.putExtra("device_mac", mac);
            sendBroadcast(intent);
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.connecting));
            progressDialog.show();

        };
        // The scan and the battery prompt start at once only when every checked permission is
        // granted; otherwise they wait for the result of request code 111.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            startScan();
            requestIgnoreBatteryOptimization();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 111);
        }

    }

    @Override
    public int getResourceId() {
        return R.layout.activity_scan;
    }

    @OnClick(R.id.btn_cancel)
    public void OnClick(View view) {

    }

    /**
     * Opens the system prompt asking to exempt this package from battery optimization; a failure
     * to launch it is caught and only logged.
     */
    public void requestIgnoreBatteryOptimization() {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiverAction(Intent intent) {
        super.onReceiverAction(intent);
        String action = intent.getAction();
        // Entries are matched on device_mac. A known device only has its RSSI replaced, and a new
        // one is appended with its name, RSSI and second address, all stored as strings. Example:
        // reports of -60 and then -55 for one MAC leave a single entry with device_rssi "-55".
        if (action.equals("com.pelberen.founddevice")) {
            String mac = intent.getStringExtra("device_mac");
            String name = intent.getStringExtra("device_name");
            // -100 stands in when the broadcast carries no RSSI extra.
            int rssi = intent.getIntExtra("device_rssi", -100);
            String bt = intent.getStringExtra("device_bt");
            // Here found means "not yet listed": it turns false when a matching entry is updated,
            // which skips the append below.
            boolean found = true;
            for (HashMap<String, String> device : adapter.devices) {
                if (device.get("device_mac").equals(mac)) {
                    found = false;
                    device.put("device_rssi", "" + rssi);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            if (found) {
                HashMap<String, String> map = new HashMap<>();
                map.put("device_mac", mac);
                map.put("device_name", name);
                map.put("device_rssi", "" + rssi);
                map.put("device_bt", bt);
                adapter.devices.add(map);
                adapter.notifyDataSetChanged();
            }
        } else if (action.equals("com.pelberen.connected")) {
            // Dismissing and nulling the dialog also re-opens the tap guard in the item listener.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // pendingMac is null when no entry was tapped or when the tapped entry had no
            // device_bt.
            if (pendingMac != null) {
                // start discovery, then hand the second address to the Bluetooth controller a little later
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                adapter.startDiscovery();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Runs five seconds later, after finish() below has already been called, and
                    // reads pendingMac at that moment.
                    bluetoothController.connectDevice(adapter.getRemoteDevice(pendingMac));
                }, 5000);
            }
            // Any connected broadcast closes the screen, even without a tap in this activity.
            finish();
        } else if (action.equals("com.pelberen.disconnected")) {
            // On disconnect only the dialog is dismissed; the screen stays open, so another entry
            // can be tapped.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is ACCESS_FINE_LOCATION by the order of the
        // request array.
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
                requestIgnoreBatteryOptimization();
            }
        }
    }
}
