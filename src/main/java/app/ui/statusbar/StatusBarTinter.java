/*
 * Must be built after the window's translucent flags are set, because the constructor reads them
 * only once. For each available bar it adds a full-width View of the bar's height to the decor
 * view, pinned to the top or the bottom. Callers show and colour the views through the public
 * fields, and a field stays null when its bar is unavailable.
 */
package app.ui.statusbar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Puts plain views behind the status and navigation bars of a window that draws under them
 * (translucent flags), so a colour can be set on them. A bar whose window flag is not set gets no
 * view and stays unavailable. The views start hidden.
 */
public class StatusBarTinter {
    public boolean statusBarAvailable;
    public boolean navBarAvailable;
    public View statusBarTintView;
    public View navBarTintView;

    public StatusBarTinter(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorView = (ViewGroup) win.getDecorView();
        // Only the flags as they are now count; a flag set later adds no view.
        int flags = win.getAttributes().flags;
        // barHeight gives 0 when the system has no such dimension, and 0 makes that bar
        // unavailable.
        int statusHeight = barHeight(activity.getResources(), "status_bar_height");
        int navHeight = barHeight(activity.getResources(), "navigation_bar_height");
        // Both the translucent flag and a positive height are needed for a bar to count as
        // available.
        statusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0 && statusHeight > 0;
        navBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0 && navHeight > 0;
        if (statusBarAvailable) {
            statusBarTintView = addTintView(activity, decorView, statusHeight, Gravity.TOP);
        }
        if (navBarAvailable) {
            navBarTintView = addTintView(activity, decorView, navHeight, Gravity.BOTTOM);
        }
    }

    private static View addTintView(Activity activity, ViewGroup decorView, int height, int gravity) {
        View view = new View(activity);
        // The view is as wide as its parent and exactly as tall as the bar it lies behind.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = gravity;
        view.setLayoutParams(params);
        // GONE takes no space and draws nothing until a caller makes the view visible.
        view.setVisibility(View.GONE);
        // Added last, so the view sits above the content the decor view already holds.
        decorView.addView(view);
        return view;
    }

    private static int barHeight(Resources res, String name) {
        // getIdentifier returns 0 for a name the system does not define.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
