/*
 * Prepares an alert sound on the music stream and the system vibrator, and keeps both in static
 * fields shared by all instances.
 */
package app.scan;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.pelberen.band.R;

public class AlertHelper {

    /**
     * In the Vibrator pattern form this means: start at once, vibrate for 500 ms, then pause for
     * 1000 ms.
     */
    public static final long[] VIBRATE_PATTERN = {0, 500, 1000};
    public static MediaPlayer player;
    public static Vibrator vibrator;
    public Context context;

    public AlertHelper(Context context) {
        this.context = context;
        // Each new instance releases the previous player first, so at most one MediaPlayer from
        // this class stays alive.
        if (player != null) {
            player.release();
        }
        player = MediaPlayer.create(context, R.raw.dont_move);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
