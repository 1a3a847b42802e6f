/*
 * Feeds OtaCallback transfer progress into an OnlineFragment's progress dialog, closes the dialog
 * at the end and shows a long toast only on failure.
 */
package app.dial;

import android.util.Log;
import android.widget.Toast;

import app.band.gatt.OtaCallback;

import com.pelberen.band.dial.OnlineFragment;

public class OnlineDownloadCallback extends OtaCallback {

    public final OnlineFragment fragment;

    public OnlineDownloadCallback(OnlineFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * progress is a fraction from 0 to 1. For example, 0.375 logs 37.5 and sets the dialog to 37.
     */
    @Override
    public void onProgress(float progress) {
        Log.d("OnlineFragment", new StringBuilder("").append(progress * 100).toString());
        fragment.progressDialog.setProgress((int) (progress * 100));
    }

    @Override
    public void onFinish(boolean success) {
        // Dismissed whatever the outcome; progressDialog must already be set when the callbacks
        // arrive.
        fragment.progressDialog.dismiss();
        if (!success) {
            Toast.makeText(fragment.getActivity(), "升级失败", Toast.LENGTH_LONG).show();
        }
    }


}
