/*
 * Settings screen for a connected band that shows target steps, connection state, device name,
 * firmware version and battery, and turns row taps into actions. OnClick dispatches on the tapped
 * view's id. Depending on the row, it opens a settings activity, asks for permissions, sends an
 * app broadcast, or uses the BLE manager held statically on BleServie. refreshViews rebuilds the
 * status text from userData and BleServie's static flags on every resume and at the end of
 * disconnectDevice, which tears down the GATT link and clears the stored device. The bound view
 * fields are null until binding runs, which is why refreshViews checks them first.
 */
package com.pelberen.band.setting;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import app.base.BaseFragment;
import app.bluetooth.BluetoothController;
import app.band.gatt.BleBandCallback;
import band.ble.BandBleManager;
import core.ble.sdk.api.connect.DeviceFeatures;
import band.debug.DebugConfig;
import band.control.OtaNotifier;
import app.ota.update.VersionListLoader;

import com.pelberen.band.R;
import com.pelberen.band.ble.BleServie;
import com.pelberen.band.dial.DialActivity;
import com.pelberen.band.profile.PickerActivity;
import com.pelberen.band.profile.ProfileActivity;
import com.pelberen.band.push.AppPushActivity;
import com.pelberen.band.setting.alarm.AlarmActivity;
import com.pelberen.band.setting.contacts.ContactsActivity;
import com.pelberen.band.setting.music.MusicManagerActivity;
import com.pelberen.band.weather.WeatherActivity;

/**
 * The layout id comes from getLayoutId, and userData is an inherited field because it is not
 * declared in this class.
 */
public class SettingFragment extends BaseFragment {

    /**
     * SettingFragment$$ViewBinder assigns these fields directly, so they cannot be private; they
     * stay null until binding has run.
     */
    @BindView(R.id.target_steps)
    public TextView target_steps;

    @BindView(R.id.tv_conn_state)
    public TextView tv_conn_state;
    @BindView(R.id.tv_device_version)
    public TextView tv_device_version;
    /**
     * Hidden when a reset is confirmed and on disconnect; nothing in this class makes it visible
     * again.
     */
    @BindView(R.id.tv_battery)
    public TextView tv_battery;
    @BindView(R.id.tv_name)
    public TextView tv_name;

    /**
     * Shown or hidden by refreshViews according to BleServie.musicManagerSupported.
     */
    @BindView(R.id.rlMusic)
    public RelativeLayout rlMusic;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running this on every resume picks up any change to userData or to BleServie's flags
        // made while another screen was in front.
        refreshViews();
    }

    @Override
    public void initViews() {
        target_steps.setText(String.valueOf(userData.getTargetSteps()));

    }

    @OnClick({R.id.rlMusic,R.id.tvPrivacy,R.id.tvFindBand,R.id.tvAlarm,
            R.id.tvAppPush,R.id.tvPhotograph,R.id.tvReset,R.id.tvDoNotDisturb,R.id.tvExit,R.id.tvOther
            ,R.id.tvSedentary,R.id.tvLiftWrist,R.id.tvAbout,R.id.tvCheckUpdate,R.id.tvWeatherPush,R.id.tvPhonePush,
            R.id.tvSis,R.id.tvDial,R.id.tvProfile})
    public void OnClick(View view) {
        // Each case either ends with break or returns early; because nothing follows the switch,
        // returning only skips the rest of the case.
        switch (view.getId()) {
            case R.id.rlMusic: // Music control
                // Check storage, then location permissions
                if (getActivity().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                        getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // Storage is checked before location, so a user missing both gets the storage
                    // prompt first and must tap again to get the location prompt; a tap that
                    // requests permissions never opens the music screen in the same call.
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 11);
                } else if (getActivity().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED ||
                        getActivity().checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 111);
                } else {
                    // Once both permission pairs are granted, a device must also be set on
                    // BluetoothController; this row checks targetDevice, not BleServie.isConnected
                    // as the other rows do.
                    if (BluetoothController.getInstance().targetDevice == null) {
                        Toast.makeText(requireActivity(), R.string.state_not_connected, Toast.LENGTH_LONG).show();
                        return;
                    }
                    startActivity(new Intent(requireActivity(), MusicManagerActivity.class));
                }
                break;
            case R.id.tvPrivacy: // privacy policy
                getActivity().startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
                break;
            case R.id.tvFindBand: // find the bracelet
                // The broadcast is sent only while BleServie reports a connection; otherwise the
                // user sees the disconnected toast and nothing is sent.
                if (!BleServie.isConnected()) {
                    Toast.makeText(getActivity(), R.string.disconnected, Toast.LENGTH_LONG).show();
                    return;
                }
                // The fragment does not contact the band itself here; whatever receives this
                // action does, and the toast only reports that the request is in progress.
                Intent findDevice = new Intent("com.pelberen.find_device");
                getActivity().sendBroadcast(findDevice);
                // Toast提示
                Toast.makeText(getActivity(), R.string.function_in_progress, Toast.LENGTH_LONG).show();
                break;
            case R.id.tvAlarm: // alarm clock
                startActivity(new Intent(getActivity(), AlarmActivity.class));
                break;
            case R.id.tvAppPush: // APP pushes
                startActivity(new Intent(getActivity(), AppPushActivity.class));
                break;
            case R.id.tvPhotograph: // take photos
                // Same storage pair as the music row, checked in the opposite order; the camera
                // screen opens only when both permissions are already granted.
                if (getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                        getActivity().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 144);
                } else {
                    startActivity(new Intent(getActivity(), TakePictureActivity.class));
                }
                break;
            case R.id.tvReset: // Reset the device
                // Nothing is sent until the user confirms; the neutral button has a null listener,
                // so cancelling only dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.reset)
                        .setMessage(R.string.dialog_msg)
                        .setPositiveButton(R.string.reset, (DialogInterface dialogInterface, int which) -> {
                            // The battery text is hidden as soon as the user confirms, before any
                            // reply to the reset broadcast.
                            tv_battery.setVisibility(View.GONE);
                            // Send broadcast
                            Intent reset = new Intent("com.pelberen.reset");
                            getActivity().sendBroadcast(reset);
                        })
                        .setNeutralButton(R.string.cancel, null)
                        .create()
                        .show();
                break;
            case R.id.tvDoNotDisturb: // Do not disturb
                startActivity(new Intent(getActivity(), DNDActivity.class));
                break;
            case R.id.tvExit: // disconnect the device
                // OnClick already runs on the main thread, so runOnUiThread calls disconnectDevice
                // at once instead of posting it.
                requireActivity().runOnUiThread(this::disconnectDevice);
                break;
            case R.id.tvOther: // other settings
                startActivity(new Intent(getActivity(), OtherActivity.class));
                break;
            case R.id.tvSedentary: // sedentary reminder
                startActivity(new Intent(getActivity(), SedentaryActivity.class));
                break;
            case R.id.tvLiftWrist: // raise hand light
                startActivity(new Intent(getActivity(), LiftActivity.class));
                break;
            case R.id.tvAbout: // about
                startActivity(new Intent(getActivity(), AbaoutActivity.class));
                break;
            case R.id.tvCheckUpdate: // Check for updates
                // When BleServie has no manager, the tap does nothing and shows no message.
                BandBleManager manager = BleServie.bleManager;
                if (manager != null) {
                    OtaNotifier otaNotifier = manager.otaNotifier;
                    if (DebugConfig.enabled) {
                        Log.i("LIMI BLE", "chkOTA()");
                    }
                    // Each tap starts a new VersionListLoader on the notifier's downloader; the
                    // log line is written only when DebugConfig.enabled is set.
                    new VersionListLoader(otaNotifier.downloader).start();
                }
                break;
            case R.id.tvWeatherPush: // weather push
                getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
                break;
            case R.id.tvPhonePush: // contacts
                startActivity(new Intent(getActivity(), ContactsActivity.class));
                break;
            case R.id.tvSis: // target step
                // The picker's result is not read here; the step target shown on this screen
                // changes only when refreshViews reads userData.getTargetSteps again.
                PickerActivity.launch(getActivity(), getString(R.string.sis_steps), 5000, 30000, 1000, userData.getTargetSteps(), getString(R.string.step_unit), 100);
                break;
            case R.id.tvDial: // watch dials
                if (!BleServie.isConnected()) {
                    Toast.makeText(getActivity(), R.string.state_not_connected, Toast.LENGTH_LONG).show();
                    return;
                }
                // Both flags must hold: BleServie.musicControlSupported and a non-zero dialSupport
                // in DeviceFeatures.instance; the break here and the return below both end the
                // method.
                if (BleServie.musicControlSupported && DeviceFeatures.instance.dialSupport != 0) {
                    getActivity().startActivity(new Intent(getActivity(), DialActivity.class));
                    break;
                }
                // When either flag is missing, the tap shows a not-ready message, sends
                // requestDeviceInfo(0) through the GATT client, and returns without opening the
                // dial screen.
                Toast.makeText(getActivity(), R.string.dial_not_ready, Toast.LENGTH_LONG).show();
                BleServie.bleManager.gattClient.requestDeviceInfo(0);
                return;
            case R.id.tvProfile: // user profile
                startActivity(new Intent(getActivity(), ProfileActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 断开设备连接
     * Disconnect device connection
     */
    public void disconnectDevice() {
        BandBleManager bleManager = BleServie.bleManager;
        if (null != bleManager) {
            BleBandCallback connection = bleManager.gattClient;
            // These three fields are set before the GATT teardown, so by the time disconnect()
            // runs, the connection already holds a zero retry count, the user-disconnect flag and
            // no device address.
            connection.reconnectCount = 0;
            connection.userDisconnected = true;
            connection.deviceAddress = null;
            if (connection.gatt != null) {
                if (DebugConfig.enabled) {
                    Log.i("LIMI BLE", "disconnect()");
                }
                BluetoothGatt gatt = connection.gatt;
                // The field is cleared before disconnect and close are called, so connection.gatt
                // never points at a closed GATT object; the local copy keeps the object reachable
                // for the two calls.
                connection.gatt = null;
                gatt.disconnect();
                gatt.close();
            }
        }
        // These BleServie flags and the stored device are reset whether or not a manager existed,
        // so the weather and music-control flags read false even when there was no link.
        BleServie.weatherSupported = false;
        BleServie.musicControlSupported = false;
        userData.setDevice("");
        // 发送断链广播
        Intent disconnected = new Intent("com.pelberen.disconnected");
        getActivity().sendBroadcast(disconnected);
        // refreshViews runs after the resets, so its text follows whatever BleServie.isConnected
        // reports at this point.
        refreshViews();

        // 断开电量刷新
        tv_battery.setVisibility(View.GONE);
    }

    @SuppressWarnings("ConstantConditions")
    public void refreshViews() {
        // Views are null before binding and userData may be unset, so a call from onResume or
        // disconnectDevice before then does nothing.
        if (target_steps == null || userData == null) return;
        target_steps.setText(String.valueOf(userData.getTargetSteps()));
        if (BleServie.isConnected()) {
            tv_conn_state.setText(getResources().getString(R.string.connected));
            // The name and the device are joined with a colon and a space; for example, name Band
            // and device X1 give Band: X1.
            tv_name.setText(userData.getDeviceName() + ": " + userData.getDevice());
            // When fwversion is null, the version text is left as it was, for example the bare
            // label set by an earlier disconnected refresh.
            if (userData.getFwversion() != null)
                tv_device_version.setText(getString(R.string.device_version) + userData.getFwversion());
        } else {
            tv_conn_state.setText(R.string.disconnected);
            // Sets only the label with no version appended, so the version from an earlier
            // connection is not shown while disconnected.
            tv_device_version.setText(R.string.device_version);
            tv_name.setText("");
        }

        // Music row visibility follows musicManagerSupported alone, whatever the connection state.
        if (BleServie.musicManagerSupported){
            rlMusic.setVisibility(View.VISIBLE);
        }else {
            rlMusic.setVisibility(View.GONE);
        }
    }
}
