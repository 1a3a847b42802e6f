/*
 * Reflects a music transfer in the MusicManagerActivity progress dialog and list: progress moves
 * the bar, error and cancel close the dialog, and finish clears the list, deletes the current
 * track through ManagerHub and reloads after a delay.
 */
package app.bluetooth;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.bluetooth.session.TransferListener;
import app.sdcard.ManagerHub;

import com.pelberen.band.setting.music.MusicManagerActivity;

public class MusicTransferListener implements TransferListener {
    public final MusicManagerActivity activity;

    public MusicTransferListener(MusicManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady() {
        Log.d("BaseActivity", "onBegin() ");
    }

    @Override
    public void onProgress(int progress) {
        Log.d("BaseActivity", "onProgress() " + progress);
        activity.progressDialog.setProgress(progress);
    }

    @Override
    public void onError(int err, String msg) {
        Log.d("BaseActivity", "onError() code = " + err + " " + msg);
        // The message and the numeric code are shown together; for msg "failed" and err 3 the text
        // is "failed code: 3".
        Toast.makeText(activity, msg + " code: " + err, Toast.LENGTH_LONG).show();
        ProgressDialog progressDialog = activity.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

    }

    @Override
    public void onFinish() {
        Log.d("BaseActivity", "onFinish() ");
        // Both lists are emptied and the adapter is notified before the reload, so the list shows
        // empty during the two-second wait.
        activity.musicList.clear();
        ManagerHub.getInstance().deleteMusic(activity.currentMusic);
        activity.musicItems.clear();
        activity.adapter.notifyDataSetChanged();
        (new Handler(Looper.getMainLooper())).postDelayed(() -> {
            ProgressDialog progressDialog = activity.progressDialog;
            if (progressDialog != null && progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }

            // Reading the music again is the last step, after the dialog is dismissed.
            activity.OnReadMusic(null);
        }, 2000L);
    }

    @Override
    public void onCancel(int reason) {
        Log.d("BaseActivity", "onCancel() " + reason);
        ProgressDialog progressDialog = activity.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

    }
}
