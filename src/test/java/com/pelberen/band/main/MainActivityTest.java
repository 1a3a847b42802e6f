/*
 * Robolectric test: launches MainActivity through the launcher intent and checks its two tabs and
 * the privacy dialog, which shows on the first launch but not again after the positive button.
 */
package com.pelberen.band.main;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.pelberen.band.R;
import com.pelberen.band.data.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the singleton, so this test reads fresh state instead of an instance cached by
        // another test in the same JVM.
        UserData.instance = null;
    }

    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the launcher intent resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs posted main-looper work, so dialogs posted during startup are showing before the
        // checks.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsTabsAndAsksPrivacyOnlyUntilAgreed() {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.app_name), ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv)).getText().toString());
        assertEquals(app.getString(R.string.setting), ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv)).getText().toString());

        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // After the positive button the flag reads false, and the second launch relies on that
        // state.
        assertFalse(UserData.getInstance().getPrivacyPolicy());

        // Clears the recorded dialog, so the null check below sees only what the second launch
        // shows.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
