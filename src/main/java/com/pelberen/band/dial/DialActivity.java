/*
 * Hosts the two dial screens in a pager, with prebuilt faces at position 0 and custom faces at
 * position 1, and fills both fragments with asset data before the pager creates them.
 * ResolutionConfig, built from OtaController's width and height, supplies the asset folder prefix.
 * init lists folders under that prefix to derive the effect names, the bin count, the custom
 * layout builders and the background paths. Tab clicks and page swipes keep the two tab colours in
 * step with the visible page.
 */
package com.pelberen.band.dial;

import android.content.res.AssetManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import app.band.gatt.OtaController;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.watchface.dial.DialBuilder;
import app.watchface.dial.ResolutionConfig;

import com.pelberen.band.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DialActivity extends BaseActivity {

    @BindView(R.id.pager)
    public ViewPager pager;

    @BindView(R.id.online)
    public TextView online;

    @BindView(R.id.custom)
    public TextView custom;

    public FragmentStatePagerAdapter pagerAdapter;
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    public ResolutionConfig resolutionConfig;
    @Override
    public int getResourceId() {
        return R.layout.dial_activity;
    }

    @Override
    public void init() {
        // Page 0 is shown first, so the custom tab starts in the colour used for the tab that is
        // not selected.
        custom.setTextColor(getResources().getColor(R.color.logis_color));
        OnlineFragment onlineFragment = new OnlineFragment();
        CustomFragment customFragment = new CustomFragment();
        fragments.add(onlineFragment);
        fragments.add(customFragment);

        resolutionConfig = new ResolutionConfig(this, OtaController.instance.width, OtaController.instance.height,0,0);
        AssetManager am = resolutionConfig.context.getAssets();
        String prefix = resolutionConfig.folderPrefix + "online/effect";
        Log.d("a", prefix);

        HashMap<Integer, String> effects = new HashMap<>();
        try {
            // Only the file count is used and names are rebuilt as numbers: three files of any
            // names give 1.png to 3.png under keys 0 to 2. The effect images are later opened by
            // these numbered names.
            String[] names = am.list(prefix);
            for (int i = 0; i < names.length; i++) {
                effects.put(i, (i + 1) + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        am = resolutionConfig.context.getAssets();
        prefix = resolutionConfig.folderPrefix + "online/bin";
        Log.d("a", prefix);

        HashMap<Integer, String> binNames = new HashMap<>();
        try {
            // As with effects, only the count matters here; OnlineFragment.OnClick opens
            // online/bin/(index+1).bin directly.
            String[] names = am.list(prefix);
            for (int i = 0; i < names.length; i++) {
                binNames.put(i, (i + 1) + ".bin");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // OnlineFragment builds its effect paths by appending online/effect/ to this prefix.
        String basePath = resolutionConfig.folderPrefix;

        ArrayList<String> effectNames = new ArrayList<>();
        try {
            // The loop runs over the bin count. If there are fewer effect images than bins,
            // effectNames gets null entries from the map.
            for (int i = 0; i < binNames.size(); i++) {
                effectNames.add(effects.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These assignments must happen before the pager builds the fragment views, because
        // initViews reads them.
        onlineFragment.effectNames = effectNames;
        onlineFragment.basePath = basePath;

        am = resolutionConfig.context.getAssets();
        prefix = resolutionConfig.folderPrefix + "custom/views";
        Log.d("a", prefix);

        ArrayList<DialBuilder> layouts = new ArrayList<>();
        try {
            String[] names = am.list(prefix);
            for (int i = 0; i < names.length; i++) {
                // One DialBuilder per file in custom/views, configured by i.txt with i counting
                // from 0 whatever the listed names are, and all using custom as their asset
                // folder.
                DialBuilder builder = new DialBuilder(resolutionConfig.context, resolutionConfig.folderPrefix + "custom", resolutionConfig.folderPrefix + "custom/views/" + i + ".txt");
                layouts.add(builder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        am = resolutionConfig.context.getAssets();
        prefix = resolutionConfig.folderPrefix + "custom/background";
        Log.d("a", prefix);

        String[] backgrounds = null;
        try {
            String[] names = am.list(prefix);
            backgrounds = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                // Backgrounds keep their real file names in listing order. Entry i pairs with
                // layout i in CustomFragment.showLayout.
                backgrounds[i] = prefix + "/" + names[i];
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        customFragment.layouts = layouts;
        customFragment.assetPaths = new ArrayList<String>();
        for (int i = 0; i < backgrounds.length; i++) {
            customFragment.assetPaths.add(backgrounds[i]);
        }
        
        // getItem returns the instances created above rather than new ones, which is how the
        // fields set on them reach initViews; position 0 is the online fragment and position 1 the
        // custom one.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public BaseFragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page's tab turns black and the other tab takes logis_color.
                if (position == 0) {
                    custom.setTextColor(getResources().getColor(R.color.logis_color));
                    online.setTextColor(getResources().getColor(R.color.black));
                }
                else {
                    online.setTextColor(getResources().getColor(R.color.logis_color));
                    custom.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });
    }

    @OnClick({R.id.back, R.id.online, R.id.custom})
    public void OnClick(View view) {
        int id = view.getId();
        // Tab clicks set the same colours as onPageSelected and then switch page, which, if the
        // page changes, makes onPageSelected apply them again.
        if (id == R.id.back) {
            finish();
        }
        else if (id == R.id.custom) {
            online.setTextColor(getResources().getColor(R.color.logis_color));
            custom.setTextColor(getResources().getColor(R.color.black));
            pager.setCurrentItem(1);
        }
        else if (id == R.id.online) {
            custom.setTextColor(getResources().getColor(R.color.logis_color));
            online.setTextColor(getResources().getColor(R.color.black));
            pager.setCurrentItem(0);
        }
    }
}
