/*
 * Tests the phone features that band frames and the camera screen trigger under Robolectric. A
 * band shutter frame starts a countdown in TakePictureActivity, which then saves a photo that its
 * thumbnail opens. Other tests cover shots that fail, flash modes, the find-phone alert and the
 * music keys. The JpegCamera shadow replaces Robolectric's camera so that pictures carry real JPEG
 * bytes and opening a camera can fail. Its static fields are shared across tests; setUp resets
 * busy, and each test that takes a picture sets jpeg first.
 */
package com.pelberen.band.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.pelberen.band.BandRig;
import com.pelberen.band.R;
import com.pelberen.band.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import app.band.gatt.GattUuids;
import app.scan.AlertHelper;
import standin.StandInBand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BandButtonsTest.JpegCamera.class)
public class BandButtonsTest {

    /** Robolectric's camera, handing a real JPEG to the picture callback (its own hands an empty array); a busy camera fails to open. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Handed to every picture callback; set by a test before the shot.
         */
        static byte[] jpeg;
        /**
         * While true, every open throws, as a camera held by another app would.
         */
        static boolean busy;

        @Implementation
        protected static Camera open(int cameraId) {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // When the camera is free, opening falls through to Robolectric's own camera.
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
            // Only the shutter and JPEG callbacks run, in that order; the raw callback is ignored
            // and the camera argument is null.
            shutter.onShutter();
            picture.onPictureTaken(jpeg, null);
        }
    }

    private BandRig rig;

    @Before
    public void setUp() {
        rig = new BandRig();
        // Resets the shared flag so that a busy camera left by an earlier test cannot block this
        // one.
        JpegCamera.busy = false;
    }

    private static void tap(View view) {
        view.performClick();
        BandRig.wait(10); // ButterKnife's click gate opens again
    }

    private TakePictureActivity openCameraFromSettings() {
        // Grants the camera and storage permissions and the camera feature, so that the screen
        // opens a camera without prompting.
        shadowOf(rig.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(rig.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvPhotograph).performClick();
        return Robolectric.buildActivity(TakePictureActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void bandShutterCountsDownAndSavesThePhotoThatTheThumbnailOpens() throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 400×300 image, encoded so that the saved file can be compared byte for byte.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        JpegCamera.jpeg = jpeg.toByteArray();
        // as on a device, DCIM lies in the external storage that the FileProvider shares
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        StandInBand band = rig.connect(BandRig.BAND_INFO);
        TakePictureActivity screen = openCameraFromSettings();
        ShadowChoreographer.setPaused(true); // frames follow the test's clock, so the countdown can be read

        band.notify(GattUuids.notifyCharacteristic, new byte[]{0x08, 0x00});
        BandRig.wait(100);
        // Shortly after the shutter frame, the countdown shows 3.
        assertEquals("3", screen.tvDelay.getText().toString());
        // At 2900 ms nothing has been saved yet; by 3100 ms one photo has been. The shot is taken
        // when the three-second countdown ends.
        BandRig.wait(2800);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        BandRig.wait(200);
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        BandRig.wait(1000);
        // The countdown text is hidden again after the shot.
        assertEquals(View.GONE, screen.tvDelay.getVisibility());

        File photo = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The file holds exactly the bytes the camera handed over.
        assertArrayEquals(JpegCamera.jpeg, Files.readAllBytes(photo.toPath()));
        assertNotNull(screen.iv_take.getDrawable());
        screen.iv_take.performClick();
        BandRig.wait(10); // ButterKnife's click gate opens again
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The thumbnail opens the photo through the app's FileProvider rather than a file URI.
        assertEquals("com.pelberen.band.FileProvider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith(photo.getName()));
    }

    @Test
    public void shutterTakesPicturesAgainAfterAShotWithNoFolderOrNoCamera() throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        JpegCamera.jpeg = jpeg.toByteArray();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "profit");
        // A link to a missing target sits where the photo folder would go, so the folder can't be
        // created and the first shot fails.
        Files.createSymbolicLink(folder.toPath(), Paths.get("nowhere")); // the photo folder can't be made
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces the back by default and camera 1 faces the front, so that switching has
        // somewhere to go.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        StandInBand band = rig.connect(BandRig.BAND_INFO);
        TakePictureActivity screen = openCameraFromSettings();

        tap(screen.findViewById(R.id.iv_photo));
        folder.delete();
        // Once the link is gone the shutter works again: the failed shot did not block later ones,
        // and exactly one photo is saved.
        tap(screen.findViewById(R.id.iv_photo));
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());

        // the other camera is busy: switching to either leaves no camera open, and shutters take nothing
        JpegCamera.busy = true;
        tap(screen.findViewById(R.id.iv_scene));
        band.notify(GattUuids.notifyCharacteristic, new byte[]{0x08, 0x00});
        // 4000 ms covers the whole countdown of the band's shutter, which takes nothing.
        BandRig.wait(4000);
        tap(screen.findViewById(R.id.iv_photo));
        tap(screen.findViewById(R.id.iv_scene));
        JpegCamera.busy = false;
        tap(screen.findViewById(R.id.iv_scene));
        // Clears the saved paths so that the count below shows only the shot taken after the
        // camera is freed.
        ShadowMediaScannerConnection.reset();
        tap(screen.findViewById(R.id.iv_photo));
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    @Test
    public void flashButtonCyclesOffOnAutoWithItsIcon() {
        TakePictureActivity screen = openCameraFromSettings();
        Camera.Parameters parameters = screen.camera.getParameters();
        // The camera reports all three modes, so the screen can set each one.
        shadowOf(parameters).setSupportedFlashModes("off", "on", "auto");
        screen.camera.setParameters(parameters);
        // The flash icons in click order; 0 marks auto, which shows as text instead of an icon.
        int[] icons = {R.drawable.icon_selected_light_on, 0, R.drawable.icon_selected_light_off};
        String[] modes = {"on", "auto", "off"};
        for (int i = 0; i < 3; i++) {
            screen.tv_light.performClick();
            BandRig.wait(10);
            assertEquals(modes[i], screen.camera.getParameters().getFlashMode());
            // flashMode indexes off, on and auto as 0, 1 and 2, so the clicks give 1, 2, 0.
            assertEquals((i + 1) % 3, screen.flashMode);
            if (icons[i] != 0) {
                assertEquals(icons[i], shadowOf(screen.tv_light.getBackground()).getCreatedFromResId());
            } else {
                assertEquals(screen.getString(R.string.flashAuto), screen.tv_light.getText().toString());
            }
        }
    }

    @Test
    public void findPhoneFramePlaysTheAlertAndVibrates() {
        StandInBand band = rig.connect(BandRig.BAND_INFO);
        band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF3, 0x18});
        BandRig.wait(100);
        assertTrue(AlertHelper.player.isPlaying());
        AudioManager audio = (AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE);
        // The alert sets the music stream volume to 7 before playing.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertArrayEquals(AlertHelper.VIBRATE_PATTERN, shadowOf((Vibrator) rig.app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void musicFramesSendPlayPausePreviousAndNextKeys() {
        // Copied so that the change to byte 16 stays in this test.
        byte[] info = BandRig.BAND_INFO.clone();
        info[16] = 0x10;
        StandInBand band = rig.connect(info);
        AudioManager audio = (AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE);
        // The 0 is not sent; it marks the point where music starts playing.
        for (int frame : new int[]{1, 0, 1, 2, 3}) {
            if (frame == 0) {
                shadowOf(audio).setIsMusicActive(true);
                continue;
            }
            band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF5, (byte) frame});
            BandRig.wait(100);
        }
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent event : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            // Every key is sent as a down event followed by an up event. Codes 126, 127, 88 and 87
            // are KeyEvent's media play, pause, previous and next.
            assertEquals(keys.size() % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, event.getAction());
            keys.add(event.getKeyCode());
        }
        // play when nothing plays, pause when music plays, then previous and next
        assertEquals(Arrays.asList(126, 126, 127, 127, 88, 88, 87, 87), keys);
    }
}
