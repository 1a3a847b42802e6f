/*
 * Loads a plain-text privacy policy from the app's assets and shows it in a text view, picking the
 * file by the numeric language resource.
 */
package com.pelberen.band.setting;

import android.widget.TextView;

import app.base.BaseActivity;

import com.pelberen.band.R;

import java.io.InputStream;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    public void init() {
        setToolbarTitle(R.string.privacy_policy);
        TextView privacy = findViewById(R.id.privacy);
        try {
            InputStream inStream = null;
            // The language resource must hold an integer. A parse failure or a missing asset lands
            // in the catch, which only logs it and leaves the text view unchanged.
            int lang = Integer.parseInt(getResources().getString(R.string.language));
            // Language code 3 selects the Chinese policy text
            if (lang == 3) {
                inStream = getAssets().open("privacy_policy_cn.txt");
            } else {
                inStream = getAssets().open("privacy_policy.txt");
            }
            int size = inStream.available();
            byte[] buffer = new byte[size];
            inStream.read(buffer);
            privacy.setText(new String(buffer));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_privacy_policy;
    }
}
