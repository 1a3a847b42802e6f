/*
 * Simulates a press of a media key by dispatching a down and then an up KeyEvent through the
 * AudioManager, which passes them on to the system's media key handling.
 */
package app.band.gatt;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

public class MusicController {
    public static void sendMediaKey(int keyCode, String mediaAppPackageName, Context context) {
        long eventTime = SystemClock.uptimeMillis();
        // The package name only chooses the log message; the dispatch below never receives it.
        if (mediaAppPackageName != null) {
            Log.d("MusicManager", "music send to: " + mediaAppPackageName);
        } else {
            Log.d("MusicManager", "music send to default system");
        }
        dispatchKeyEvent(KeyEvent.ACTION_DOWN, keyCode, context, eventTime);
        dispatchKeyEvent(KeyEvent.ACTION_UP, keyCode, context, eventTime);
    }

    public static void dispatchKeyEvent(int action, int keyCode, Context context, long eventTime) {
        // Both events use one timestamp as down time and event time, with repeat count 0; a
        // missing AudioManager or a thrown exception just drops that event.
        KeyEvent event = new KeyEvent(eventTime, eventTime, action, keyCode, 0);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                audioManager.dispatchMediaKeyEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
