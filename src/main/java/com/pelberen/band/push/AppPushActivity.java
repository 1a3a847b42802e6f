/*
 * Settings screen with one switch per notification source: seven messaging apps, incoming calls
 * and SMS. init loads each switch from UserData and then attaches one shared listener, which
 * stores the new value under that switch's key. Turning an app switch on needs this app to be an
 * enabled notification listener; otherwise a dialog can send the user to the system listener
 * settings, and onActivityResult records the outcome through pendingKey and pendingSwitch. The
 * call and SMS switches go through their own permission dialogs instead.
 */
package com.pelberen.band.push;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;

import app.base.BaseActivity;

import com.pelberen.band.R;

public class AppPushActivity extends BaseActivity {

    @BindView(R.id.sc_fb) public SwitchCompat sc_fb;
    @BindView(R.id.sc_tw) public SwitchCompat sc_tw;
    @BindView(R.id.sc_wechat) public SwitchCompat sc_wechat;
    @BindView(R.id.sc_qq) public SwitchCompat sc_qq;
    @BindView(R.id.sc_line) public SwitchCompat sc_line;
    @BindView(R.id.sc_instagram) public SwitchCompat sc_instagram;
    @BindView(R.id.sc_whatapp) public SwitchCompat sc_whatapp;

    @BindView(R.id.sc_sms) public SwitchCompat sc_sms;
    @BindView(R.id.sc_call) public SwitchCompat sc_call;

    /**
     * The app toggle waiting on the listener settings screen; set only in handleToggle and read in
     * onActivityResult.
     */
    public String pendingKey;
    public SwitchCompat pendingSwitch;

    @Override
    public int getResourceId() {
        return R.layout.activity_app_push;
    }

    @Override
    public void init() {
        setToolbarTitle(R.string.app_push);
        // Switches are set from stored values before any listener is attached, so restoring them
        // neither writes values back nor opens dialogs.
        sc_wechat.setChecked(userData.getBool("wechat", false));
        sc_qq.setChecked(userData.getBool("qq", false));
        sc_line.setChecked(userData.getBool("line", false));
        sc_call.setChecked(userData.getBool("call", false));
        sc_sms.setChecked(userData.getBool("sms", false));
        sc_fb.setChecked(userData.getBool("facebook", false));
        sc_tw.setChecked(userData.getBool("twitter", false));
        sc_instagram.setChecked(userData.getBool("instagram", false));
        sc_whatapp.setChecked(userData.getBool("whatsapp", false));
        sc_tw.setOnCheckedChangeListener(checkedListener);
        sc_wechat.setOnCheckedChangeListener(checkedListener);
        sc_line.setOnCheckedChangeListener(checkedListener);
        sc_qq.setOnCheckedChangeListener(checkedListener);
        sc_call.setOnCheckedChangeListener(checkedListener);
        sc_sms.setOnCheckedChangeListener(checkedListener);
        sc_fb.setOnCheckedChangeListener(checkedListener);
        sc_instagram.setOnCheckedChangeListener(checkedListener);
        sc_whatapp.setOnCheckedChangeListener(checkedListener);
    }

    public CompoundButton.OnCheckedChangeListener checkedListener = (CompoundButton compoundButton, boolean isChecked) ->
    {
        // Routes by view id. The app keys are the ones AppPush.dispatchPush reads; "call" and
        // "sms" are read by PhonePush and SMSPush.
        switch (compoundButton.getId()) {
            case R.id.sc_fb:
                handleToggle(compoundButton, "facebook");
                break;
            case R.id.sc_tw:
                handleToggle(compoundButton, "twitter");
                break;
            case R.id.sc_wechat:
                handleToggle(compoundButton, "wechat");
                break;
            case R.id.sc_qq:
                handleToggle(compoundButton, "qq");
                break;
            case R.id.sc_line:
                handleToggle(compoundButton, "line");
                break;
            case R.id.sc_whatapp:
                handleToggle(compoundButton, "whatsapp");
                break;
            case R.id.sc_instagram:
                handleToggle(compoundButton, "instagram");
                break;
            case R.id.sc_call:
                // setChecked(false) runs this listener again with isChecked false, which stores
                // false for "call".
                if (isChecked && !checkCallPermissions()) compoundButton.setChecked(false);
                else userData.setValue("call", isChecked);
                break;
            case R.id.sc_sms:
                // checkSmsPermissions always returns true, so turning SMS on stores true at once
                // while its dialog is shown; Cancel in that dialog later stores false and unchecks
                // the switch.
                if (isChecked && !checkSmsPermissions()) compoundButton.setChecked(false);
                else userData.setValue("sms", isChecked);
                break;
        }
    };


    public final void showConfirmDialog(int title, int message, DialogInterface.OnClickListener negativeListener,
                                        DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // title, message, not cancelable, then the two buttons
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so the dialog closes only through a button and one of the two listeners
        // runs.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, negativeListener);
        builder.setPositiveButton(R.string.ok, positiveListener);
        builder.create().show();
    }


    /**
     * Any earlier pending toggle is forgotten first. Switching off stores false. Switching on
     * stores true when listener access is already granted; otherwise the stored value is left as
     * it was, the key and switch become pending, and a dialog is shown. Always returns true.
     */
    public final boolean handleToggle(CompoundButton compoundButton, String key) {
        pendingKey = null;
        pendingSwitch = null;
        if (!compoundButton.isChecked()) userData.setValue(key, Boolean.FALSE);
        else {
            if (isNotificationListenerEnabled())
                userData.setValue(key, Boolean.TRUE);
            else {
                pendingKey = key;
                pendingSwitch = (SwitchCompat) compoundButton;
                // OK opens the system notification listener settings with request code 113, which
                // onActivityResult checks for.
                showConfirmDialog(R.string.notification_access_title, R.string.notification_access_msg,
                        (dialogInterface, i) -> {
                            // Unchecking fires the shared listener again, which runs handleToggle
                            // with the switch off, stores false and clears the pending fields; the
                            // next line then stores false once more.
                            compoundButton.setChecked(false);
                            userData.setValue(key, Boolean.FALSE);
                        }, (dialogInterface, i) -> startActivityForResult(
                                new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                                113));
            }
        }
        return true;
    }


    /**
     * Returns true only when READ_PHONE_STATE, READ_CONTACTS and READ_CALL_LOG are all granted.
     * Otherwise it shows a dialog and returns false, so the caller unchecks the switch and stores
     * false. OK in that dialog requests those three permissions plus PROCESS_OUTGOING_CALLS with
     * code 110 if any of the four is missing, and turning the switch on again after they are
     * granted passes this check.
     */
    public final boolean checkCallPermissions() {
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            showConfirmDialog(R.string.call_permission_title,
                    R.string.call_permission_msg,
                    (dialogInterface, i) -> userData.setValue("call", Boolean.FALSE),
                    (dialogInterface, i) -> {
                        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                                checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                                checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED ||
                                checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED)
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                                            Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS},
                                    110);
                    });
            return false;
        } else
            return true;
    }


    /**
     * True only if the list returned for this context holds "com.pelberen.band", compared
     * case-insensitively.
     */
    public final boolean isNotificationListenerEnabled() {
        for (String pkgName : NotificationManagerCompat.getEnabledListenerPackages(this)) {
            if (pkgName.equalsIgnoreCase("com.pelberen.band"))
                return true;
        }
        return false;
    }


    /**
     * Always returns true. The dialog's first listener later sets "sms" back to false and unchecks the switch. The second
     * listener opens this app's settings page only while RECEIVE_SMS is not granted.
     */
    public final boolean checkSmsPermissions() {
        showConfirmDialog(R.string.sms_permission_title, R.string.sms_permission_msg,
                (dialogInterface, i) -> {
                    userData.setValue("sms", Boolean.FALSE);
                    sc_sms.setChecked(false);
                },
                (dialogInterface, i) -> {
                    if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.pelberen.band")));
                });
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a return from the listener settings screen while a toggle is still pending.
        // The stored value and the switch both follow the real listener status: if access is still
        // off, unchecking the switch runs handleToggle again, which stores false and clears the
        // pending fields.
        if (requestCode == 113 && pendingKey != null) {
            userData.setValue(pendingKey, isNotificationListenerEnabled());
            pendingSwitch.setChecked(isNotificationListenerEnabled());
            pendingKey = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
