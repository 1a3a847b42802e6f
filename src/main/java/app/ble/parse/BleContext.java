/*
 * Bundles the watch client with a main-looper Handler, which this package's callbacks share to
 * send commands and post delayed work.
 */
package app.ble.parse;

import android.os.Handler;
import android.os.Looper;

import app.bt.handler.WatchOpImpl;
import app.sdcard.callback.BaseCallback;

public class BleContext implements BaseCallback {
    public Handler handler = new Handler(Looper.getMainLooper());
    public WatchOpImpl client;

    public BleContext(WatchOpImpl client) {
        this.client = client;
    }
}
