/*
 * Tests the connect path end to end through the real screens and BleServie. The four cases are
 * reconnecting a saved band at start, listing and rescanning on the scan screen, the commands
 * written after a tap, and disconnecting from Settings. Each test builds a BandRig first so static
 * state starts clean. The band's writes and the app's broadcasts are read back through StandInBand
 * and Robolectric's shadows.
 */
package com.pelberen.band.ble;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelberen.band.BandRig;
import com.pelberen.band.R;
import com.pelberen.band.data.UserData;
import com.pelberen.band.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import app.band.gatt.GattUuids;
import standin.StandInBand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BandConnectionTest {

    @Test
    public void appStartRunsTheBandServiceWhichReconnectsTheSavedBand() {
        // The saved address and the band exist before the rig builds the service, which is what
        // reconnects.
        new UserData().setDevice(BandRig.BAND_MAC);
        StandInBand band = new StandInBand(BandRig.BAND_MAC, "Band", BandRig.BAND_INFO);
        assertNotNull("ProfitApp starts BleServie", new BandRig().service);
        // Fake time for the reconnect; the GATT handle the app holds must be the very object the
        // band handed out.
        BandRig.wait(20000);
        assertTrue(BleServie.isConnected());
        assertEquals(band.gatt, BleServie.bleManager.gattClient.gatt);
    }

    @Test
    public void scanScreenListsTheBandAndPullingScansAgain() throws Exception {
        new BandRig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the Bluetooth icon only records a start intent, so the scan activity is built
        // from that intent by hand.
        main.bleIcon.performClick();
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StandInBand band = new StandInBand(BandRig.BAND_MAC, "Band", BandRig.BAND_INFO);
        band.advertise(band.scanRecord("A1B2C3"));
        BandRig.wait(31000); // the first scan has ended
        RecyclerView list = scan.recyclerView;
        // Laid out so the adapter binds rows; exactly one row shows the band was listed once.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        assertEquals("Band", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());

        // a finished pull calls the listener the screen set (its animation needs frames Robolectric doesn't draw)
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(scan.refresh)).onRefresh();
        // The pull empties the adapter at once; the band has to advertise again to reappear.
        assertEquals("the pull clears the list", 0, scan.adapter.getItemCount());
        BandRig.wait(100);
        band.advertise(band.scanRecord("A1B2C3"));
        BandRig.wait(100);
        assertEquals("and scans again", 1, scan.adapter.getItemCount());
    }

    @Test
    public void tappingTheFoundBandConnectsAndPushesTheSettings() {
        // Vibrate is turned off before connecting; the command list below is what the band
        // receives with that setting.
        new UserData().setVibrate(false);
        BandRig rig = new BandRig();
        StandInBand band = rig.connect(BandRig.BAND_INFO);
        assertTrue("the scan screen closes", rig.scan.isFinishing());
        // get() throws when no connected broadcast was sent, which fails the test.
        Intent connected = shadowOf(rig.app).getBroadcastIntents().stream()
                .filter(intent -> "com.pelberen.connected".equals(intent.getAction())).findFirst().get();
        assertEquals(BandRig.BAND_MAC, connected.getStringExtra("device_mac"));
        List<byte[]> commands = band.writtenTo(GattUuids.displayCharacteristic);
        // Only each command's leading bytes are compared, so a longer command passes when its
        // prefix matches. & 0xFF turns the signed byte back into 0..255: (byte) 0xF1 is -15 and
        // becomes 241.
        int[][] expected = {{0x07}, {0xF1, 0x01}, {0x0C}, {0xF1, 0x02}, {0x01, 0x00}, {0xF4, 0x00}};
        assertEquals(expected.length, commands.size());
        for (int i = 0; i < expected.length; i++) {
            for (int j = 0; j < expected[i].length; j++) {
                assertEquals("command " + i, expected[i][j], commands.get(i)[j] & 0xFF);
            }
        }
        assertTrue("the three notifications are enabled", BleServie.bleManager.gattClient.notificationsReady);
    }

    @Test
    public void disconnectInSettingsClosesTheLinkAndTellsTheScreens() {
        BandRig rig = new BandRig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInBand band = rig.connect(BandRig.BAND_INFO);
        // Hidden while connected; the last assertion checks that it is visible again after the
        // disconnect.
        assertEquals(View.GONE, main.bleIcon.getVisibility());
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        BandRig.wait(100);
        // Tab 1 shows the settings fragment, whose tvExit row is tapped to disconnect.
        main.settingFragment.getView().findViewById(R.id.tvExit).performClick();
        BandRig.wait(100);
        assertTrue(shadowOf(band.gatt).isClosed());
        assertTrue(shadowOf(rig.app).getBroadcastIntents().stream().anyMatch(intent -> "com.pelberen.disconnected".equals(intent.getAction())));
        assertEquals("MainActivity got the disconnected broadcast", View.VISIBLE, main.bleIcon.getVisibility());
    }
}
