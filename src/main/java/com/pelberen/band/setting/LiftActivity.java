/*
 * Shows a switch for the lift setting, seeded from userData. Each toggle saves the new state and
 * broadcasts it at once with an int extra, 1 for on and 0 for off.
 */
package com.pelberen.band.setting;

import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import app.base.BaseActivity;

import com.pelberen.band.R;

public class LiftActivity extends BaseActivity {

    @Override
    public void init() {
        setToolbarTitle(R.string.lift);
        SwitchCompat lift = findViewById(R.id.lift);
        lift.setChecked(userData.getLift());
        lift.setOnCheckedChangeListener((compoundButton, checked) -> {
            userData.setValue("lift", checked);
            Intent intent = new Intent("com.pelberen.lift");
            intent.putExtra("lift", checked ? 1 : 0);
            sendBroadcast(intent);
        });
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_lift;
    }
}
