/*
 * A BaseActivity screen: getResourceId supplies the layout, and init sets the toolbar title and
 * fills one TextView with the app's name and version.
 */
package com.pelberen.band.setting;

import android.content.pm.PackageManager;
import android.widget.TextView;

import app.base.BaseActivity;

import com.pelberen.band.R;

/**
 * About screen: the app's name and version.
 */
public class AbaoutActivity extends BaseActivity {

    @Override
    public void init() {
        setToolbarTitle(R.string.about);
        TextView version = findViewById(R.id.tv_app_version);
        String text = getString(R.string.app_name);
        try {
            // If the package lookup fails, the stack trace is printed and only the app name is
            // shown.
            text = text + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText(text);
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_about;
    }
}
