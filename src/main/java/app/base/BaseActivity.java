/*
 * Base screen that every activity extends: onCreate inflates the layout from getResourceId, tints
 * the status and navigation bars, binds views, fetches the shared UserData and then calls the
 * subclass's init, before it wires the back button and registers a broadcast receiver. The
 * receiver sends every matching intent to onReceiverAction. That method drives a single blocking
 * sync dialog, shown on sync start and closed on sync end, on disconnect or by a 45-second
 * timeout. After each state save, the activity calls noteStateNotSaved on its fragment controller
 * by reflection and caches the lookup. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package app.base;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import app.ui.statusbar.StatusBarTinter;
import com.pelberen.band.R;
import com.pelberen.band.ble.BleServie;
import com.pelberen.band.data.UserData;
import com.pelberen.band.weather.Weather;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Color resource painted on both system bar tints. It is read during onCreate, so a subclass
     * must set it in its field initializer for the value to take effect.
     */
    public int barcolor = R.color.c_activity_bg;
    /**
     * Simple class names at which the reflective superclass walk in
     * invokeFragmentManagerNoteStateNotSaved stops.
     */
    public String[] activityClassName = {"Activity", "FragmentActivity"};
    public static final String TAG = "BaseActivity";
    public BroadcastReceiver baseReceiver = null;
    public UserData userData;

    /**
     * Filled by the first successful reflective lookup, together with noteStateNotSavedMethod, so
     * later state saves skip the superclass walk.
     */
    public Object fragmentMgr;
    public Method noteStateNotSavedMethod;
    public Context mContext;

    public abstract void init();

    public abstract int getResourceId();

    /**
     * At most one sync dialog exists at a time. Every path that closes it also sets this back to
     * null, so the next sync start can build a fresh one.
     */
    public android.app.ProgressDialog syncDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(getResourceId());
        initSystemBarColor();

        setTranslucentStatus(true);

        initSystemBarColor();

        // Orientation is left unspecified here, and onResume then forces portrait on every resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        ButterKnife.bind(this);

        userData = UserData.getInstance();
        // init runs after the layout is set and ButterKnife has bound the views, so subclasses can
        // use bound fields there.
        init();
        // Layouts without a back_btn get no back handler.
        ImageView back_btn = findViewById(R.id.back_btn);
        if (back_btn != null) {
            back_btn.setOnClickListener(v -> finish());
        }
        // 注册广播
        addActionFilter();
    }

    /**
     * Builds the filter from getActionFilter and always adds the disconnect action, so a subclass
     * that overrides the list still gets dialog cleanup on disconnect. A null array registers
     * nothing. The null check on baseReceiver keeps a second call from registering a duplicate
     * receiver.
     */
    public void addActionFilter() {
        String[] actions = getActionFilter();
        if (actions != null) {
            boolean disconn = false;
            IntentFilter filter = new IntentFilter();
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
                if (actions[i].equals("com.pelberen.disconnected")) {
                    disconn = true;
                }
            }
            if (!disconn) {
                filter.addAction("com.pelberen.disconnected");
            }

            if (baseReceiver == null) {
                baseReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        BaseActivity.this.onReceiverAction(intent);
                    }
                };
                registerReceiver(baseReceiver, filter);
            }
        }
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on the window attributes. The flag exists from API
     * 19, which the annotation marks.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Creates a StatusBarTinter for this activity, shows whichever tint views it reports as
     * available and paints them with the barcolor resource.
     */
    public void initSystemBarColor() {

        StatusBarTinter tintManager = new StatusBarTinter(this);
        if (tintManager.statusBarAvailable) {
            tintManager.statusBarTintView.setVisibility(View.VISIBLE);
        }
        if (tintManager.navBarAvailable) {
            tintManager.navBarTintView.setVisibility(View.VISIBLE);
        }

        int color = getColor(barcolor);

        if (tintManager.statusBarAvailable) {
            tintManager.statusBarTintView.setBackgroundColor(color);
        }
        if (tintManager.navBarAvailable) {
            tintManager.navBarTintView.setBackgroundColor(color);
        }
    }

    public void setToolbarTitle(String title) {
        TextView text_title = findViewById(R.id.text_title);
        if (text_title != null)
            text_title.setText(title);
    }

    public void setToolbarTitle(int resID) {
        setToolbarTitle(getString(resID));
    }


    @Override
    public void onResume() {
        // The orientation is compared first, so setRequestedOrientation runs only when the
        // requested orientation differs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();

    }

    public void setRightImage(int resId) {
        ImageView imageView = findViewById(R.id.right_btn);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public void setRightVisible() {
        ImageView roghtBtn = findViewById(R.id.right_btn);
        if (roghtBtn != null)
            roghtBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Runs after super has saved the state. Any failure in the reflective call is swallowed by
        // its catch.
        invokeFragmentManagerNoteStateNotSaved();
    }

    /**
     * On the first call it climbs from the runtime class to the nearest superclass named Activity
     * or FragmentActivity, reads that class's mFragments field, looks up noteStateNotSaved on the
     * object and caches both. Later calls invoke the cached method directly. Any exception is
     * caught and ignored, including running off the top of the class hierarchy.
     */
    private void invokeFragmentManagerNoteStateNotSaved() {
        try {
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod.invoke(fragmentMgr);
                return;
            }
            Class cls = getClass();
            do {
                cls = cls.getSuperclass();
            } while (!activityClassName[0].equals(cls.getSimpleName()) && !activityClassName[1].equals(cls.getSimpleName()));

            Field fragmentMgrField = prepareField(cls, "mFragments");
            if (fragmentMgrField != null) {
                fragmentMgr = fragmentMgrField.get(this);
                noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr, "noteStateNotSaved");

                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragmentMgr);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Searches the object's class and then each superclass, stopping before Object. It returns the
     * first declared method with the given name and parameter types, or null if none matches.
     */
    private Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                // 当前类中没有该方法，继续在父类中查找
            }
        }
        return null;
    }

    /**
     * Looks only at fields declared directly on cls and makes the match accessible. A null class
     * or a missing field throws NoSuchFieldException.
     */
    private Field prepareField(Class<?> cls,
                               String fieldName) throws NoSuchFieldException {
        if (cls == null) {
            throw new NoSuchFieldException();
        }
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);

            return field;
        } finally {
            cls = cls.getSuperclass();
        }
    }

    /**
     * Default actions for the base receiver are sync end, sync start and disconnect. Subclasses
     * may override this to listen for more.
     */
    public String[] getActionFilter() {
        return new String[]{"com.profig.sync_end", "com.pelberen.sync_start", "com.pelberen.disconnected"};
    }

    /**
     * Sync end closes the dialog. If no Weather instance exists yet and the band service reports
     * weather ready, it also starts weather setup. Sync start opens the dialog, and disconnect
     * only closes it. Any other action falls through the switch with nothing done beyond the log
     * line.
     */
    public void onReceiverAction(Intent intent) {
        Log.d("ACTION", "action = " + intent.getAction());
        switch (intent.getAction()) {
            case "com.profig.sync_end":
                if (syncDialog != null)
                    syncDialog.dismiss();

                if (Weather.getInstance() == null && BleServie.isWeatherReady()) {
                    Weather.InitWeather(this);
                }
                syncDialog = null;
                break;
            case "com.pelberen.sync_start":
                initSync();
                break;
            case "com.pelberen.disconnected":    //设备断开连接
                if (syncDialog != null) {
                    syncDialog.dismiss();
                }
                syncDialog = null;
                break;
        }
    }

    /**
     * 初始化手环同步的对话框
     */
    private void initSync() {
        // A sync start while a dialog is already up is ignored, so repeated broadcasts neither
        // stack dialogs nor restart the timeout.
        if (syncDialog != null)
            return;
        syncDialog = new android.app.ProgressDialog(this);
        syncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        syncDialog.setCancelable(false);
        syncDialog.setMessage(getString(R.string.sync_loading));
        syncDialog.show();

        // A timeout left by an earlier sync would dismiss this dialog early.
        timeouHandler.removeCallbacks(timoutRunnable);
        // 45000 ms gives the band 45 seconds to report sync end before the runnable closes the
        // dialog.
        timeouHandler.postDelayed(timoutRunnable, 45000);
    }

    public Handler timeouHandler = new Handler();
    /**
     * Closes the dialog only if it is still showing. After a normal sync end it finds syncDialog
     * already null and just clears it again.
     */
    public Runnable timoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (syncDialog != null && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
            syncDialog = null;
        }
    };

    /**
     * Returns true at once if the permission is granted. Otherwise it starts a request tagged with
     * requestCode and returns false, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean chkPermission(String permission, int requestCode) {
        int permissionCheck = checkSelfPermission(permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions(new String[]{permission}, requestCode);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in addActionFilter. Clearing the field lets a later
        // addActionFilter call register again.
        if (baseReceiver != null) {
            unregisterReceiver(baseReceiver);
            baseReceiver = null;
        }
    }

}
