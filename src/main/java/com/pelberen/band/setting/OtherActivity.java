/*
 * Shows a vibrate switch seeded from userData. Each toggle saves the new state and broadcasts it
 * at once as a boolean extra, unlike the lift screen's 1 or 0.
 */
package com.pelberen.band.setting;

import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import app.base.BaseActivity;

import com.pelberen.band.R;

public class OtherActivity extends BaseActivity {
    @Override
    public void init() {
        setToolbarTitle(R.string.other);
        SwitchCompat vibrate = findViewById(R.id.vibrate);
        vibrate.setChecked(userData.getVibrate());
        vibrate.setOnCheckedChangeListener((compoundButton, checked) -> {
            userData.setVibrate(checked);
            Intent intent = new Intent("com.pelberen.set_vibrate");
            intent.putExtra("vibrate", checked);
            sendBroadcast(intent);
        });
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_other;
    }
}
