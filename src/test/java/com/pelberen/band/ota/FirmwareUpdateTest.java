/*
 * Tests the firmware update path end to end under Robolectric. BandRig connects a band whose
 * feature read carries the current firmware version, and StandInFirmwareServer serves an encrypted
 * version list and images. Clicks on MainActivity's Check update button drive the OtaManager held
 * by the static BleServie.bleManager, so each test sets that manager's URLs after building the rig
 * and before clicking. The tests read dialog titles, the dialogs shown, and the bytes written to
 * the telink characteristic. The last two tests call OtaManager's version comparison and list
 * loader directly.
 */
package com.pelberen.band.ota;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelberen.band.BandRig;
import com.pelberen.band.R;
import com.pelberen.band.ble.BleServie;
import com.pelberen.band.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.band.gatt.BleBandCallback;
import app.band.gatt.GattUuids;
import app.ota.update.OtaManager;
import app.ota.update.VersionListLoader;
import standin.StandInBand;
import standin.StandInFirmwareServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /**
     * Each version-list line is encrypted with this key; the skipped-lines test shows that lines
     * encrypted under any other key are dropped by the loader.
     */
    private static final String KEY = "YOUR_16_BYTE_KEY";
    /**
     * The Robolectric application, used for string resources and for the launch intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The band's feature read with firmware 74.xx.00.EF (byte 13 is the second part). */
    private static byte[] firmware(int part1) {
        // Cloned so that changing byte 13 never alters the shared BAND_INFO seen by other tests.
        byte[] info = BandRig.BAND_INFO.clone();
        // For example, firmware(0x79) makes the band report 74.79.00.EF.
        info[13] = (byte) part1;
        return info;
    }

    private static byte[] list(String... lines) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String line : lines) {
            // Each line is encrypted on its own and ends with a newline; with no arguments the
            // list is empty and the result is a zero-length array.
            list.append(StandInFirmwareServer.encrypt(line, KEY)).append('\n');
        }
        return list.toString().getBytes();
    }

    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so its views and click
        // handlers are live.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Taps Settings' Check update and returns the title of the dialog that answers. */
    private String checkUpdate(MainActivity main) throws Exception {
        // Cleared first so the wait below sees only the dialog that this click opens, and not one
        // left over from an earlier check.
        ShadowAlertDialog.reset();
        main.findViewById(R.id.tvCheckUpdate).performClick();
        BandRig.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void checkUpdateSaysNewestOrNeedToUpdate() throws Exception {
        BandRig rig = new BandRig();
        rig.connect(BandRig.BAND_INFO);
        StandInFirmwareServer server = new StandInFirmwareServer();
        // 74.79 is below the band's version and 75.7B is another family, so neither entry counts
        // as newer.
        BleServie.bleManager.otaNotifier.downloader.versionUrl = server.serve("/ota/ota.html", list("5_74.79.00.EF.bin", "6_75.7B.00.EF.bin"));
        MainActivity main = launch();
        assertEquals(app.getString(R.string.current_version_is_newest), checkUpdate(main));

        // Serving the same path again replaces the list, and 74.7B is in the same family with a
        // higher second part.
        server.serve("/ota/ota.html", list("7_74.7B.00.EF.bin"));
        assertEquals(app.getString(R.string.need_to_update), checkUpdate(main));
    }

    @Test
    public void okDownloadsTheBuiltInImageAndStreamsItsBlocksToTheBand() throws Exception {
        BandRig rig = new BandRig();
        StandInBand band = rig.connect(firmware(0x79));
        StandInFirmwareServer server = new StandInFirmwareServer();
        // The list is empty, yet an update is offered: the loader also adds the built-in records
        // (747A00EF among them, as the last test shows), and those are newer than 74.79.
        BleServie.bleManager.otaNotifier.downloader.versionUrl = server.serve("/ota/ota.html", new byte[0]);
        MainActivity main = launch();
        assertEquals(app.getString(R.string.need_to_update), checkUpdate(main));

        // where an earlier upload that a failed write ended leaves the block counter
        BleServie.bleManager.firmwareImage.blockIndex = 2;
        // Both counts are taken before OK is clicked, so only the writes and dialogs caused by the
        // update are checked.
        int before = band.written.size();
        int dialogs = ShadowDialog.getShownDialogs().size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the download spinner, then the update's progress dialog, which ota.end closes
        BandRig.until(() -> ShadowDialog.getShownDialogs().size() == dialogs + 2 && main.otaProgress == null);
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getShownDialogs().get(dialogs);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(dialogs + 1);
        assertFalse(spinner.isShowing());
        assertFalse(progress.isShowing());
        // The maximum matches the 40 bytes of the built-in image, 00 to 27.
        assertEquals(40, progress.getMax());
        assertTrue(progress.getProgress() > 0);

        // assets/ota/747A00EF.bin holds the bytes 00..27: index (LE), 16 bytes (the last block
        // padded with FF), CRC-16 (poly A001, init FFFF) LE; then 02 FF, last index and its complement.
        String[] expected = {"", "0000000102030405060708090a0b0c0d0e0f7bf3", "0100101112131415161718191a1b1c1d1e1f9b72",
                "02002021222324252627ffffffffffffffffa561", "02ff0200fdff"};
        // The first expected write is empty, marking the start. Block indices begin at 0 even
        // though blockIndex was left at 2, so the upload resets the counter.
        List<String> sent = new ArrayList<>();
        for (int i = before; i < band.written.size(); i++) {
            // Writes to other characteristics are interleaved with the upload, so only telink
            // writes are compared.
            if (band.writtenTo.get(i).equals(GattUuids.telinkCharacteristic)) {
                sent.add(hex(band.written.get(i)));
            }
        }
        assertEquals(List.of(expected), sent);
    }

    @Test
    public void aServerImageIsSentOnlyWhenItsBytesAddUpToTheListedChecksum() throws Exception {
        BandRig rig = new BandRig();
        StandInBand band = rig.connect(BandRig.BAND_INFO);
        StandInFirmwareServer server = new StandInFirmwareServer();
        OtaManager manager = BleServie.bleManager.otaNotifier.downloader;
        // The listed checksum of 100 must equal the sum of the downloaded bytes.
        manager.versionUrl = server.serve("/ota/ota.html", list("100_74.7B.00.EF.bin"));
        manager.baseUrl = server.url("/ota/otabin/");
        byte[] image = new byte[20];
        Arrays.fill(image, (byte) 5);
        // Nineteen 5s and one 6 add up to 101, one more than listed.
        image[19] = 6;
        server.serve("/ota/otabin/100_74.7B.00.EF.bin", image);
        MainActivity main = launch();
        // Taken before the check so the assertion at 145 can show that nothing new reached the
        // band.
        int sent = band.writtenTo(GattUuids.telinkCharacteristic).size();
        assertEquals(app.getString(R.string.need_to_update), checkUpdate(main));
        int dialogs = ShadowDialog.getShownDialogs().size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the download spinner, closed when the download ends
        BandRig.until(() -> ShadowDialog.getShownDialogs().size() > dialogs && main.downloadDialog == null);
        // bytes that add up to 101: no update starts
        assertNull(main.otaProgress);
        assertEquals(sent, band.writtenTo(GattUuids.telinkCharacteristic).size());

        // Twenty 5s add up to 100, matching the listed checksum. The 20 bytes make two 16-byte
        // blocks.
        image[19] = 5;
        server.serve("/ota/otabin/100_74.7B.00.EF.bin", image);
        assertEquals(app.getString(R.string.need_to_update), checkUpdate(main));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the listed bytes: start, two blocks and the end packet
        BandRig.until(() -> band.writtenTo(GattUuids.telinkCharacteristic).size() == sent + 4);
    }

    @Test
    public void newerMeansSameFamilyAndAHigherHexSecondPart() throws Exception {
        new BandRig();
        OtaManager manager = BleServie.bleManager.otaNotifier.downloader;
        // The manager's callback is set asynchronously after the rig starts, and findNewerVersion
        // needs it.
        BandRig.until(() -> manager.callback != null);
        // A static field, set directly here to fix the current version without a band.
        BleBandCallback.firmwareVersionRaw = "74.7A.00.EF";
        // None of these qualifies: another first part, another last part, a lower second part, and
        // an equal version.
        for (String version : new String[]{"75.7B.00.EF", "74.7B.00.EE", "74.79.00.EF", "74.7A.00.EF"}) {
            manager.versions.add(record(version));
        }
        assertFalse(manager.findNewerVersion());
        // The second parts are compared as hex numbers: 0x80 is 128 and 0x7A is 122, so 80 is
        // higher, although the string "80" sorts before "7A".
        manager.versions.add(record("74.80.00.EF"));
        assertTrue(manager.findNewerVersion());
        assertEquals("74.80.00.EF.bin", manager.fileName);
        // Resetting the shared static also checks that an empty current version never reports an
        // update.
        BleBandCallback.firmwareVersionRaw = "";
        assertFalse(manager.findNewerVersion());
    }

    @Test
    public void versionListLinesThatDoNotDecryptAreSkipped() throws Exception {
        new BandRig();
        OtaManager manager = BleServie.bleManager.otaNotifier.downloader;
        BandRig.until(() -> manager.callback != null);
        StandInFirmwareServer server = new StandInFirmwareServer();
        // Only the first line is valid with a checksum. "not a line" and the line under another
        // key fail to decrypt, and the last line has no "n_" prefix.
        String lines = StandInFirmwareServer.encrypt("12_74.7B.00.EF.bin", KEY) + "\nnot a line\n"
                + StandInFirmwareServer.encrypt("13_74.7C.00.EF.bin", "ANOTHER_16B_KEY!") + "\n"
                + StandInFirmwareServer.encrypt("74.7D.00.EF.bin", KEY) + "\n";
        manager.versionUrl = server.serve("/ota/ota.html", lines.getBytes());
        // Run on the test thread, so the versions are ready on return.
        new VersionListLoader(manager).run();
        List<String> rows = new ArrayList<>();
        for (HashMap<String, String> record : manager.versions) {
            rows.add(record.get("checksum") + " " + record.get("version") + " " + record.get("filename"));
        }
        // A line without a checksum prefix gets checksum 0. The two built-in records follow the
        // server's, with filenames written without dots.
        assertEquals(List.of("12 74.7B.00.EF 74.7B.00.EF.bin", "0 74.7D.00.EF 74.7D.00.EF.bin",
                "0 74.7A.00.EF 747A00EF.bin", "0 74.7A.00.EE 747A00EE.bin"), rows);
    }

    /**
     * Builds a record with the same keys the loader fills: version, filename and checksum.
     */
    private static HashMap<String, String> record(String version) {
        HashMap<String, String> record = new HashMap<>();
        record.put("version", version);
        record.put("filename", version + ".bin");
        record.put("checksum", "0");
        return record;
    }

    private static String hex(byte[] bytes) {
        // BigInteger drops leading zeros, so the width of twice the length puts them back; for
        // example {0, 1} gives "0001". An empty array returns "" directly, since "%00x" would
        // throw.
        return bytes.length == 0 ? "" : String.format("%0" + 2 * bytes.length + "x", new BigInteger(1, bytes));
    }
}
