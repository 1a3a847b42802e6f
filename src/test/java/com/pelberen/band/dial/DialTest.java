/*
 * Drives the watch-face screens against a StandInBand. openDial connects a band, requests device
 * info from Settings' dial row and opens DialActivity once the band answers. upload plays the
 * band's side of the transfer and checks every packet, the header's size and checksum, and the
 * final empty write. The tests cover the online bin files, a custom dial built by DialBuilder, a
 * refused upload, and pick, camera and crop intents for the custom background. openDial sets band
 * and upload reads it, so openDial must run first.
 */
package com.pelberen.band.dial;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelberen.band.BandRig;
import com.pelberen.band.R;
import com.pelberen.band.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.band.gatt.GattUuids;
import app.watchface.dial.DialBuilder;
import standin.StandInBand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialTest {

    /** F1 0A device info: flash size 00100000, screen 80 x 160. */
    private static final byte[] DEVICE_INFO = {(byte) 0xF1, 0x0A, 0x02, 0x00, 0x10, 0x00, 0x00, 0x00, 0x50, 0x00, (byte) 0xA0,
            0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInBand band;

    /**
     * Connects a band that reports music control (feature byte 15 bit 7), taps Settings' dial row
     * (no dial info yet: toast and the info request), lets the band answer and taps again.
     */
    private DialActivity openDial() {
        return openDial(DEVICE_INFO);
    }

    private DialActivity openDial(byte[] deviceInfo) {
        // Cloned so the shared BAND_INFO stays unchanged for other tests.
        byte[] info = BandRig.BAND_INFO.clone();
        info[15] = (byte) 0x80;
        band = new BandRig().connect(info);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Drops activities queued while MainActivity started, so the later checks see only what
        // the dial row starts.
        shadowOf(main).clearNextStartedActivities();
        View row = main.findViewById(R.id.tvDial);
        // First tap, before any device info has arrived: the row only shows a toast and sends the
        // F1 0A 02 00 request.
        row.performClick();
        assertEquals(app.getString(R.string.dial_not_ready), ShadowToast.getTextOfLatestToast());
        List<byte[]> commands = band.writtenTo(GattUuids.displayCharacteristic);
        assertArrayEquals(new byte[]{(byte) 0xF1, 0x0A, 0x02, 0x00}, commands.get(commands.size() - 1));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The band's F1 0A reply, after which the second tap opens DialActivity.
        band.notify(GattUuids.notifyCharacteristic, deviceInfo);
        BandRig.wait(100);
        row.performClick();
        BandRig.wait(100);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(DialActivity.class.getName(), dial.getComponent().getClassName());
        return Robolectric.buildActivity(DialActivity.class, dial).setup().get();
    }

    /** The band's side of the upload: packet size, then F6 asks of limit bytes until all is sent; returns what arrived. */
    private byte[] upload(View check, int packetSize, int limit) {
        // Counted before the tap so the five writes the tap causes can be checked.
        int before = band.written.size();
        check.performClick();
        BandRig.wait(4000);
        List<byte[]> sent = band.writtenTo(GattUuids.telinkCharacteristic);
        byte[] header = sent.get(sent.size() - 1);
        assertEquals(5, band.written.size() - before);
        assertEquals((byte) 0xF6, header[0]);
        // Header bytes 9 and 10 hold the data size, high byte first; for example 0x02, 0x5C gives
        // 604.
        int size = (header[9] & 0xFF) << 8 | header[10] & 0xFF;
        // The F3 notification gives the packet size, which sets the chunk limit checked below.
        band.notify(GattUuids.notifyCharacteristic, (byte) 0xF3, (byte) packetSize);
        // One F6 request per window of limit bytes, with offset and length high byte first; with
        // size 1000 and limit 256 the band asks at offsets 0, 256, 512 and 768.
        for (int offset = 0; offset < size; offset += limit) {
            int asked = band.writtenTo(GattUuids.telinkCharacteristic).size();
            band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF6, 1, 0, 0, (byte) (offset >> 8), (byte) offset, (byte) (limit >> 8), (byte) limit});
            BandRig.wait(200);
            sent = band.writtenTo(GattUuids.telinkCharacteristic);
            int taken = 0;
            for (byte[] chunk : sent.subList(asked, sent.size())) {
                taken += chunk.length;
            }
            // The app must not send past the window the band asked for.
            assertTrue("at most the bytes the band asked for", taken <= limit);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        sent = band.writtenTo(GattUuids.telinkCharacteristic);
        // indexOf compares arrays by identity, so it finds this exact header write; everything
        // after it except the last write is data.
        for (byte[] chunk : sent.subList(sent.indexOf(header) + 1, sent.size() - 1)) {
            // A packet size below 128 caps chunks at 20 bytes, otherwise at 128: a size of 20
            // allows 20, a size of 200 allows 128.
            assertTrue(chunk.length <= (packetSize < 128 ? 20 : 128));
            data.write(chunk, 0, chunk.length);
        }
        assertEquals("finishWrite's end write", 0, sent.get(sent.size() - 1).length);
        byte[] bytes = data.toByteArray();
        // Sum of the unsigned bytes; the header keeps only its low 16 bits, as it does for the
        // length, high byte first.
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        // Bytes 2 and 3 are the 80 x 160 screen from DEVICE_INFO.
        assertArrayEquals(new byte[]{(byte) 0xF6, 3, 80, (byte) 160, 0, 0, 0x10, 0, 0, (byte) (bytes.length >> 8), (byte) bytes.length,
                (byte) (sum >> 8), (byte) sum, 0x40, 0, 0, 0, 0}, header);
        return bytes;
    }

    @Test
    public void dialScreenOpensOnlyWithDialSupportAndSwitchesPages() {
        DialActivity dial = openDial();
        // Starts on page 0: the online grid has 3 columns and 3 dials, and the custom page has 2
        // layouts.
        assertEquals(0, dial.pager.getCurrentItem());
        RecyclerView grid = ((OnlineFragment) dial.fragments.get(0)).list;
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(2, ((CustomFragment) dial.fragments.get(1)).list.getAdapter().getItemCount());
        dial.custom.performClick();
        assertEquals(1, dial.pager.getCurrentItem());
        // Back on page 0, the online tab is black and the custom tab is logis_color.
        dial.pager.setCurrentItem(0);
        assertEquals(app.getColor(R.color.black), dial.online.getCurrentTextColor());
        assertEquals(app.getColor(R.color.logis_color), dial.custom.getCurrentTextColor());
    }

    @Test
    public void onlineDialSendsTheChosenBinInTheChunksTheBandAsksFor() throws Exception {
        OnlineFragment online = (OnlineFragment) openDial().fragments.get(0);
        // Laid out so the grid has child views to tap; child 1 sends 2.bin and child 0, tapped
        // later, sends 1.bin.
        online.list.measure(0, 0);
        online.list.layout(0, 0, 480, 800);
        online.list.getChildAt(1).findViewById(R.id.item_image).performClick();
        // Packet size 20 and windows of 256 bytes.
        byte[] sent = upload(online.rootView.findViewById(R.id.check), 20, 256);
        try (InputStream bin = app.getAssets().open("80x160/online/bin/2.bin")) {
            assertArrayEquals(bin.readAllBytes(), sent);
        }
        assertFalse(online.progressDialog.isShowing());
        // A finished upload leaves the progress at 100 and closes the dialog.
        assertEquals(100, online.progressDialog.getProgress());

        // a second dial right after the first: its header goes first and the first one's watchdog fails nothing
        online.list.getChildAt(0).findViewById(R.id.item_image).performClick();
        sent = upload(online.rootView.findViewById(R.id.check), 20, 256);
        try (InputStream bin = app.getAssets().open("80x160/online/bin/1.bin")) {
            assertArrayEquals(bin.readAllBytes(), sent);
        }
        assertEquals(100, online.progressDialog.getProgress());

        // a chunk that ends 4 bytes before the bin's end: its last packet stops there
        sent = upload(online.rootView.findViewById(R.id.check), 20, 604);
        try (InputStream bin = app.getAssets().open("80x160/online/bin/1.bin")) {
            assertArrayEquals(bin.readAllBytes(), sent);
        }
    }

    @Test
    public void bandRefusingTheDialEndsTheUploadWithFailure() {
        OnlineFragment online = (OnlineFragment) openDial().fragments.get(0);
        // Sends without tapping a dial first.
        online.rootView.findViewById(R.id.check).performClick();
        BandRig.wait(4000);
        // The band asks for 256 bytes at offset 0, then sends F7 0; the test expects this to end
        // the upload as a failure.
        band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF6, 1, 0, 0, 0, 0, 1, 0});
        band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF7, 0});
        BandRig.wait(200);
        assertFalse(online.progressDialog.isShowing());
        assertEquals("升级失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customDialIsBuiltFromLayoutAndBackgroundAndUploaded() {
        CustomFragment custom = (CustomFragment) openDial().fragments.get(1);
        // A packet size of 200 is at least 128, so chunks of up to 128 bytes, in 4096-byte
        // windows.
        byte[] sent = upload(custom.rootView.findViewById(R.id.check), 200, 4096);
        // DialBuilder's header (image table at 4, group table at 8) and the first image: the
        // 80 x 160 background 0 (1A237E, RGB565 190F)
        assertArrayEquals(new byte[]{0, 0, 0, 0x20}, java.util.Arrays.copyOf(sent, 4));
        assertArrayEquals(new byte[]{0x50, (byte) 0xA0, 0x10, 0, 0, 0, 0, 0, 0x19, 0x0F}, java.util.Arrays.copyOfRange(sent, 32, 42));
        assertEquals(100, custom.progressDialog.getProgress());
        assertFalse(custom.progressDialog.isShowing());

        // a layout whose background asset is missing, with no background set: the upload fails, nothing is sent
        custom.currentLayout = new DialBuilder(app, "80x160/none", "80x160/custom/views/0.txt");
        int before = band.writtenTo(GattUuids.telinkCharacteristic).size();
        custom.rootView.findViewById(R.id.check).performClick();
        BandRig.wait(4000);
        assertFalse(custom.progressDialog.isShowing());
        assertEquals("Failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, band.writtenTo(GattUuids.telinkCharacteristic).size());
    }

    @Test
    public void albumPhotoIsCopiedThroughItsUriAndCroppedToTheScreensShape() throws Exception {
        // a 240 x 280 screen
        byte[] info = DEVICE_INFO.clone();
        // Byte 8 is the width and bytes 9 and 10 are the height, high byte first: 0xF0 is 240 and
        // 0x0118 is 280, just as 0x50 and 0x00A0 give 80 x 160.
        info[8] = (byte) 0xF0;
        info[9] = 0x01;
        info[10] = 0x18;
        DialActivity dial = openDial(info);
        CustomFragment custom = (CustomFragment) dial.fragments.get(1);
        // The album button opens a chooser in which item 0 picks from the gallery and item 1 uses
        // the camera.
        custom.rootView.findViewById(R.id.album).performClick();
        BandRig.wait(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(dial).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // the gallery's picture has no file path the app can open
        Uri picked = Uri.parse("content://gallery.example/picture/7");
        // The MediaStore DATA column holds null, so no file path resolves and the app has to read
        // the URI's stream.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{null}});
        shadowOf(app.getContentResolver()).setCursor(picked, row);
        byte[] photo;
        try (InputStream in = app.getAssets().open("80x160/custom/background/1.png")) {
            photo = in.readAllBytes();
        }
        // The stream is registered for the URI, so reading the URI yields the asset's bytes.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        shadowOf(dial).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(dial).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop input is a copy holding the same bytes as the picked photo.
        try (InputStream copy = app.getContentResolver().openInputStream(crop.intent.getData())) {
            assertArrayEquals(photo, copy.readAllBytes());
        }
        // Aspect ratio and output size both match the 240 x 280 screen from the changed device
        // info.
        assertEquals(List.of(240, 280, 240, 280), List.of(crop.intent.getIntExtra("aspectX", 0), crop.intent.getIntExtra("aspectY", 0),
                crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0)));
    }

    @Test
    public void cameraPhotoCroppedBecomesTheCustomBackground() throws Exception {
        DialActivity dial = openDial();
        CustomFragment custom = (CustomFragment) dial.fragments.get(1);
        // CAMERA is granted first so the camera item can start the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        custom.rootView.findViewById(R.id.album).performClick();
        BandRig.wait(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult camera = shadowOf(dial).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera writes its photo where the app asked
        try (InputStream photo = app.getAssets().open("80x160/custom/background/1.png");
             OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo.readAllBytes());
        }
        // The camera result carries no data, so the app has to use the output URI it chose.
        shadowOf(dial).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(dial).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // Accepting the crop with no data sets the custom background, whose source bitmap is 240
        // wide.
        shadowOf(dial).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals(240, custom.sourceBitmap.getWidth());
        // the photo, scaled to the screen, is the dial's first image
        byte[] sent = upload(custom.rootView.findViewById(R.id.check), 200, 4096);
        // The size bytes 0x50, 0xA0 show the image was sized to the 80 x 160 screen, whatever size
        // the photo had.
        assertArrayEquals(new byte[]{0x50, (byte) 0xA0, 0x10}, java.util.Arrays.copyOfRange(sent, 32, 35));
    }
}
