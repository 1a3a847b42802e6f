/*
 * Shows and adds music on the watch. init registers watchListener with ManagerHub and starts a
 * read; each onFileList then rebuilds the two lists from the file entries only. copyMusic sets
 * progressDialog before the transfer starts, and the next list read uses the dialog's state to
 * tell that a copy has just finished. onDestroy removes the listener from the hub.
 */
package com.pelberen.band.setting.music;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.base.BaseActivity;
import app.bluetooth.BluetoothController;
import app.bluetooth.MusicToastListener;
import app.bluetooth.MusicTransferListener;
import app.bluetooth.session.FileSender;
import app.sdcard.ManagerHub;
import app.sdcard.callback.SdCardListener;
import app.sdcard.model.FileStruct;
import app.sdcard.model.FolderEntry;
import app.sdcard.model.SdCardBean;

import com.pelberen.band.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Music on the watch. musicList holds the music files read from the watch's storage (its first
 * drive online), musicItems their names as the list shows them. "Copy music" lists the files of
 * the phone's music folder and sends the one chosen to the watch with FileSender:
 * MusicTransferListener drives progressDialog and reads the list again when the copy ends,
 * MusicToastListener tells its start and, once the list is read again, its end.
 */
public class MusicManagerActivity extends BaseActivity {
    /**
     * Non-null from copyMusic until a list read sees the finished copy; the end message depends on
     * this.
     */
    public ProgressDialog progressDialog;
    public List<FileStruct> musicList = new ArrayList<>();
    /**
     * Same order and length as musicList; the adapter shows this list directly.
     */
    public List<String> musicItems = new ArrayList<>();
    /**
     * The music folder last read from the watch.
     */
    public FolderEntry currentMusic;
    public ArrayAdapter<String> adapter;

    private final SdCardListener watchListener = new SdCardListener() {
        @Override
        public void onFileList(List<FileStruct> files) {
            // Folders are skipped, so both lists hold files only and their indexes stay aligned.
            musicList.clear();
            musicItems.clear();
            for (FileStruct file : files) {
                if (file.isFile) {
                    musicList.add(file);
                    musicItems.add(file.name);
                }
            }
            // The adapter was built on musicItems, so a notify is enough to show the new names.
            adapter.notifyDataSetChanged();
            // The list read again after a copy that reached 100 tells the copy's end.
            if (progressDialog != null && !progressDialog.isShowing() && progressDialog.getProgress() == 100) {
                // Clearing progressDialog makes sure the end message is shown only once for each
                // copy.
                progressDialog = null;
                new MusicToastListener(MusicManagerActivity.this).onDone();
            }
        }

        @Override
        public void onError(int err) {
        }

        @Override
        public void onOnline(boolean online) {
        }

        @Override
        public void onCardList(List<SdCardBean> sdCards) {
        }

        @Override
        public void onBusy(boolean busy) {
        }

        @Override
        public void onStart() {
        }
    };

    @Override
    public void init() {
        setToolbarTitle(R.string.scr_music);
        adapter = new ArrayAdapter<>(this, R.layout.item_music, R.id.music_name, musicItems);
        ListView listView = findViewById(R.id.music_list);
        listView.setAdapter(adapter);
        // Registered before the first read so that the read's onFileList reaches this screen.
        ManagerHub.getInstance().listeners.add(watchListener);
        OnReadMusic(null);
    }

    @Override
    public void onDestroy() {
        // Removed here so the hub no longer calls back into a destroyed activity.
        ManagerHub.getInstance().listeners.remove(watchListener);
        super.onDestroy();
    }

    /**
     * Reads the music list of the watch's first drive online again; onFileList shows it.
     */
    public void OnReadMusic(View view) {
        ManagerHub hub = ManagerHub.getInstance();
        for (SdCardBean card : hub.getCardList()) {
            // Only the first online drive is read; with none online nothing is sent and the list
            // keeps its old content.
            if (card.online) {
                hub.selectFlash(card);
                // selectFlash has just created the folder if it was missing, so getFolder returns
                // it here.
                currentMusic = hub.getFolder(card);
                return;
            }
        }
    }

    /**
     * Offers the files of the phone's music folder; the one chosen is copied to the watch.
     */
    public void OnCopyMusic(View view) {
        // listFiles returns null when the folder is missing or unreadable, which shows as an empty
        // dialog.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles(File::isFile);
        File[] music = files == null ? new File[0] : files;
        String[] names = new String[music.length];
        for (int i = 0; i < music.length; i++) {
            names[i] = music[i].getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.scr_copy_music)
                .setItems(names, (dialog, which) -> copyMusic(music[which].getPath()))
                .show();
    }

    public void copyMusic(String path) {
        FileSender sender = new FileSender(BluetoothController.getInstance(), path, new FileSender.SendOptions());
        sender.listener = new MusicTransferListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.copy_start_dialog_message));
        // Not cancelable by back or outside taps, so the Cancel button is the only way to stop the
        // copy from the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                (dialog, which) -> sender.cancel((byte) 0));
        // The dialog is shown and the start message sent before the transfer starts, so progress
        // updates always find a dialog.
        progressDialog.show();
        new MusicToastListener(this).onProgress(0);
        FileSender.startTransfer(sender);
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_music_manager;
    }
}
