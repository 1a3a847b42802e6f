/*
 * Logs the scanned path when a media scan completes; the activity argument is not kept and the
 * returned Uri is ignored.
 */
package app.media;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.pelberen.band.setting.TakePictureActivity;

public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public MediaScanListener(TakePictureActivity takePictureActivity) {
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        Log.i("TAG", "Finished scanning " + s);
    }
}
