/*
 * Hosts the app's two pages, home and settings, in a ViewPager with icon tabs. When userData asks
 * for it, it shows the privacy policy dialog on start. Each action it receives is first relayed to
 * the home fragment and refreshes the settings fragment. Then the switch updates the connection
 * icon, the battery text, the step texts or the firmware update flow. That flow runs in order:
 * ota.version offers the update, downloadOta shows a spinner, download.finish swaps it for a
 * progress bar sized to the firmware image, ota.progress moves the bar, and ota.end or
 * disconnected closes it.
 */
package com.pelberen.band.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.pager.TabPagerAdapter;

import band.debug.DebugConfig;
import app.ota.update.FirmwareDownloader;

import com.google.android.material.tabs.TabLayout;
import com.pelberen.band.R;
import com.pelberen.band.ble.BleServie;
import com.pelberen.band.ble.ScanDeviceActivity;
import com.pelberen.band.data.UserData;
import com.pelberen.band.setting.SettingFragment;

import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    /**
     * Shown from download.finish until ota.end or disconnected; it is null when no update is being
     * written, which ota.progress checks.
     */
    public ProgressDialog otaProgress;
    /**
     * Spinner shown from downloadOta until download.finish or disconnected.
     */
    public ProgressDialog downloadDialog;
    public TabPagerAdapter pagerAdapter;

    public ImageView bleIcon;

    /**
     * Page order matters: index 0 is home and 1 is settings, matching titles, tabIcons and the
     * positions in updateTabStyle.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    public HomeFragment homeFragment;
    public SettingFragment settingFragment;

    public ArrayList<TextView> tabTextViews = new ArrayList<>();
    /**
     * Sets the text colour for any tab position but swaps the icon only for positions 0 and 1, so
     * a third tab would keep its icon.
     */
    private void updateTabStyle(TabLayout.Tab tab,boolean selected){
        int position = tab.getPosition();
        TextView textView = tab.getCustomView().findViewById(R.id.tv);
        ImageView imageview = tab.getCustomView().findViewById(R.id.iv);
        if(selected){
            textView.setTextColor(getColor(R.color.colorTheme));
        }else{
            textView.setTextColor(getColor(R.color.colorTabNormal));
        }
        switch (position){
            case 0:
                imageview.setImageResource(selected ? R.mipmap.tab_home : R.mipmap.tab_home_normal);
                break;
            case 1:
                imageview.setImageResource(selected ? R.mipmap.tab_setting : R.mipmap.tab_setting_normal);
                break;
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_main;
    }


    @Override
    public String[] getActionFilter() {
        // com.profig.sync_end and com.pelberen.sync_start have no case of their own and act only
        // through the fragment calls made before the switch.
        return new String[]{"com.profig.sync_end", "com.pelberen.sync_start", "com.pelberen.connected", "com.pelberen.disconnected", "com.pelberen.firmware_version", "com.pelberen.ota.version", "com.pelberen.download.finish","com.pelberen.ota.progress", "com.pelberen.ota.end", "com.pelberen.battery", "com.pelberen.steps_change"};
    }


    @Override
    public void init() {

        // Both fragments are created here and kept in fields, so onReceiverAction reaches them
        // directly, even before their views exist.
        homeFragment = new HomeFragment();
        settingFragment = new SettingFragment();
        fragments.add(homeFragment);
        fragments.add(settingFragment);
        String[] titles = new String[]{getResources().getString(R.string.app_name), getResources().getString(R.string.setting)};
        int[] tabIcons = new int[]{R.mipmap.tab_home_normal, R.mipmap.tab_setting_normal};
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);

        bleIcon = findViewById(R.id.ble_icon);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets the custom layout. The listener is added after this loop, so the first
        // tab's selected look is set by hand here.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.layout_tab);
            TextView textView = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv);
            ImageView imageview = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.iv);
            textView.setText(titles[i]);
            imageview.setImageResource(tabIcons[i]);
            tabTextViews.add(textView);
            if (i == 0){
                textView.setTextColor(getResources().getColor( R.color.colorTheme));
                imageview.setImageResource(R.mipmap.tab_home);
            }
        }
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab,false);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab,true);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d("","a");
            }
        };
        // addOnTabSelectedListener keeps the same listener from being registered twice.
        tabLayout.addOnTabSelectedListener(tabListener);
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();

        // The dialog cannot be dismissed without a choice: deny ends the process through
        // System.exit, and agree calls setPrivacyPolicy.
        if(userData.getPrivacyPolicy()) {
            try {
                InputStream is;
                // The string resource must parse as an integer, and 3 selects the other asset
                // file.
                if (Integer.parseInt(getResources().getString(R.string.country_cc)) == 3) {
                    // zh
                    is = getAssets().open("privacy_policy_cn.txt");
                } else {
                    is = getAssets().open("privacy_policy.txt");
                }
                // Sizes the buffer from available() and reads once, then decodes the bytes with
                // the platform default charset.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                String res = new String(buffer);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.privacy_policy)
                        .setMessage(res)
                        .setCancelable(false)
                        .setNegativeButton(R.string.deny, (dialogInterface, which) -> System.exit(0)).setPositiveButton(R.string.agree, (dialogInterface, which) -> userData.setPrivacyPolicy()).create().show();
            } catch (Exception e) {
                // Any failure, such as a parse error or a missing asset, is only printed, and the
                // activity continues without the dialog.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is answered by broadcasting set_userinfo, whatever the result code.
        if (requestCode == 100) {
            sendBroadcast(new Intent("com.pelberen.set_userinfo"));
        }
    }


    @Override
    public void onBackPressed() {
        // Opens the home screen instead of calling super, so back leaves this activity in place
        // rather than finishing it.
        try {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConnect(View view) {
        startActivity(new Intent(this, ScanDeviceActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Maint","Pause");
    }

    @Override
    public void onReceiverAction(Intent intent) {
        // Order: base handling first, then for every action the home fragment relay and a settings
        // refresh, then the per-action cases.
        super.onReceiverAction(intent);
        homeFragment.onReceiverAction(intent);
        settingFragment.refreshViews();
        switch (intent.getAction()) {
            case "com.pelberen.connected":
                bleIcon.setVisibility(View.GONE);
                break;
            case "com.pelberen.disconnected":
                bleIcon.setVisibility(View.VISIBLE);
                // Closes both update dialogs and clears their fields, so later ota.progress
                // actions are ignored.
                if (otaProgress != null) {
                    otaProgress.dismiss();
                    otaProgress = null;
                }
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
                break;
            case "com.pelberen.ota.version":
                // If new_fw is missing or false, only an up-to-date notice is shown. Otherwise OK
                // starts downloadOta and cancel does nothing.
                boolean hasNewFirmware = intent.getBooleanExtra("new_fw", false);
                if (!hasNewFirmware) {
                    Log.d("BaseActivity", "alertNewestFW");
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.current_version_is_newest)
                            .setNegativeButton(R.string.ok, null).create().show();
                } else {
                    Log.d("BaseActivity", "alertNewestFW");
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.need_to_update)
                            .setPositiveButton(R.string.ok, (dialogInterface, which) -> downloadOta())
                            .setNeutralButton(R.string.cancel, (dialogInterface, which) -> {
                            }).create();
                    dialog.show();
                }
                break;
            case "com.pelberen.download.finish":
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                downloadDialog = null;
                // The progress bar opens only when the error_MSG extra is true; its max is the
                // firmware image length held by the BLE manager's notifier.
                if(intent.getBooleanExtra("error_MSG",false)){
                    otaProgress = new ProgressDialog(this);
                    otaProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    otaProgress.setMax(BleServie.bleManager.otaNotifier.firmwareImage.length);
                    otaProgress.setCancelable(false);
                    otaProgress.setMessage(getString(R.string.firmware_pa_up));
                    otaProgress.show();
                }
                break;
            case "com.pelberen.ota.progress":
                if (otaProgress == null) {
                    break;
                }
                float percent = intent.getFloatExtra("progress", 0);
                Log.d("BaseActivity","OTA Percent: "+percent);
                // progress is a percentage scaled to the image length: 50 of a 200,000-long image
                // sets 100,000.
                otaProgress.setProgress((int) (percent * BleServie.bleManager.otaNotifier.firmwareImage.length / 100));
                break;
            case "com.pelberen.ota.end":
                if (otaProgress != null) {
                    otaProgress.dismiss();
                }
                otaProgress = null;
                break;
            case "com.pelberen.battery":
                int percent_bat = intent.getIntExtra("percent", 0);
                // The battery text is written only while the settings fragment is attached.
                if (settingFragment.getActivity() == null) {
                    break;
                }
                settingFragment.tv_battery.setText(settingFragment.getActivity().getString(R.string.battery) + percent_bat + "%");
                settingFragment.tv_battery.setVisibility(View.VISIBLE);
                break;
            case "com.pelberen.steps_change":
                // This can run before the fragment has set userData, so the field is filled from
                // the singleton here.
                if (homeFragment.userData == null) {
                    homeFragment.userData = UserData.getInstance();
                }
                // The views exist only after initViews. Unlike refreshUi, this shows the step
                // count without its range check.
                if (homeFragment.dateText != null && homeFragment.distanceText != null && homeFragment.caloriesText != null) {
                    int todaySteps = homeFragment.userData.getTodaySteps();
                    Log.d("Homefragment", "update steps: " + todaySteps);
                    homeFragment.stepsText.setText("" + todaySteps);
                    float stepsPercent = (float) todaySteps / homeFragment.userData.getTargetSteps() * 100;
                    homeFragment.percentText.setText(String.format(getString(R.string.str_percent), stepsPercent) + "%");
                    homeFragment.distanceText.setText(BleServie.formatDistance(todaySteps));
                    homeFragment.caloriesText.setText(BleServie.formatCalories(todaySteps));
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sets the icon from the current connection state rather than waiting for a connected or
        // disconnected action.
        if (BleServie.isConnected()) {
            bleIcon.setVisibility(View.GONE);
        } else {
            bleIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the firmware download with the notifier's downloader, then shows a spinner the user
     * cannot cancel. download.finish or disconnected closes it.
     */
    public final void downloadOta(){
        if (DebugConfig.enabled) {
            Log.i("LIMI BLE", "downloadOTA()");
        }
        new FirmwareDownloader(BleServie.bleManager.otaNotifier.downloader).start();
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog.setCancelable(false);
        downloadDialog.setMessage(getString(R.string.downloading));
        downloadDialog.show();
    }
}
