/*
 * Boots the app the way a launcher tap does and prints what appears. The manifest's Application
 * has already run when the test starts, so BandRig builds the service it queued and a StandInBand
 * is created. Then the manifest's launcher activity is built and made visible. Window insets and a
 * fresh measure and layout give the screen a status-bar gap like a phone's. Its text, then any
 * open dialog's text, is printed, and the decor view is drawn into a PNG.
 */
package com.pelberen.band;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import standin.StandInBand;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a phone would: the manifest's Application boots, the
 * launcher intent opens its activity (with the service it started running and a stand-in band
 * present), then the visible text is printed and a screenshot is saved
 * to target/start.png. Not part of the test suite: run it with
 * {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the service that the Application started runs, and a stand-in band is present
        new BandRig();
        new StandInBand(BandRig.BAND_MAC, "Band", BandRig.BAND_INFO);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launch intent, so the test follows whichever
        // activity the manifest names; with no launcher entry launch is null and this line throws.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs the work the activity posted during setup before the view tree is read.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // a phone gives the window its status-bar inset; Robolectric gives none
        int statusBar = app.getResources().getDimensionPixelSize(app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.statusBars(), Insets.of(0, statusBar, 0, 0)).build());
        // Applying the insets changes padding, so the tree is measured and laid out again at its
        // current size; without this the printed text and the screenshot would show the layout
        // from before the insets.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("== " + app.getClass().getName() + " started " + launcher.getName());
        printText(root);
        // ShadowDialog keeps every dialog ever shown, so only the ones still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                printText(dialog.getWindow().getDecorView());
            }
        }
        // createBitmap rejects a zero width or height, so this relies on visible() having given
        // the window a size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
    }

    /**
     * Depth-first walk in child order: a hidden view ends its whole subtree and an empty TextView
     * prints nothing, so the output is the visible text in layout order.
     */
    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
