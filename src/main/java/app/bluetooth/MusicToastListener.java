/*
 * Toast feedback for a music copy: each progress update shows the start message, and completion
 * shows the finish message.
 */
package app.bluetooth;

import android.widget.Toast;

import app.sdcard.callback.ProgressListener;

import com.pelberen.band.R;
import com.pelberen.band.setting.music.MusicManagerActivity;

public class MusicToastListener implements ProgressListener {
    public final MusicManagerActivity activity;

    public MusicToastListener(MusicManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int progress) {
        // The progress value is ignored, so every update shows the same long toast again.
        Toast.makeText(activity, R.string.copy_start_dialog_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDone() {
        Toast.makeText(activity, R.string.copy_finish_dialog_message, Toast.LENGTH_LONG).show();
    }
}
