/*
 * Copies a phone music file onto a StandInWatch through the Settings music screen. It then checks
 * the watch drive's contents, the screen's file list, its progress dialog and its toasts. A band
 * info record with byte 17 set shows the music row. MusicManagerActivity first lists the watch's
 * existing file, and the copy is polled on the drive's file map before any result is checked.
 */
package com.pelberen.band.setting.music;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.pelberen.band.BandRig;
import com.pelberen.band.R;
import com.pelberen.band.main.MainActivity;
import com.pelberen.band.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import standin.StandInWatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {

    @Test
    public void settingsMusicListsTheWatchAndCopiesAPhoneFileToIt() throws Exception {
        BandRig rig = new BandRig();
        StandInWatch watch = new StandInWatch(BandRig.WATCH_MAC, 1);
        // insert returns the map of drive 1's files, which the loop below polls for the copied
        // song.
        Map<String, byte[]> sd = watch.insert(1, "old.mp3", new byte[]{1, 2, 3});
        // Cloning keeps the shared BAND_INFO unchanged for other tests.
        byte[] bandInfo = BandRig.BAND_INFO.clone();
        bandInfo[17] = 1; // the music manager feature
        rig.connect(bandInfo);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        folder.mkdirs();
        byte[] song = new byte[5000];
        // A fixed seed gives the same 5000 song bytes on every run.
        new Random(7).nextBytes(song);
        Files.write(new File(folder, "song.mp3").toPath(), song);
        shadowOf(rig.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingFragment settings = main.settingFragment;
        // With byte 17 set, the music row is visible.
        assertEquals(View.VISIBLE, settings.rlMusic.getVisibility());
        settings.rlMusic.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        MusicManagerActivity music = Robolectric.buildActivity(MusicManagerActivity.class, started).setup().get();
        BandRig.wait(100);
        assertEquals(Arrays.asList("old.mp3"), music.musicItems);

        music.findViewById(R.id.btn_copy_music).performClick();
        // Item 0 is song.mp3, the only file in the music folder.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The dialog is held now so that the checks after the copy refer to the one shown for it.
        ProgressDialog progress = music.progressDialog;
        // Polls for up to 500 rounds of a 10 ms sleep and a 20 ms rig wait, stopping as soon as
        // song.mp3 appears on the drive.
        for (int i = 0; i < 500 && !sd.containsKey("song.mp3"); i++) {
            Thread.sleep(10);
            BandRig.wait(20);
        }
        // The extra 2500 ms lets the copy finish and the screen update before the checks.
        BandRig.wait(2500);
        assertArrayEquals(song, sd.get("song.mp3"));
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList("old.mp3", "song.mp3"), music.musicItems);
        assertTrue(ShadowToast.showedToast(music.getString(R.string.copy_start_dialog_message)));
        assertTrue(ShadowToast.showedToast(music.getString(R.string.copy_finish_dialog_message)));
    }
}
