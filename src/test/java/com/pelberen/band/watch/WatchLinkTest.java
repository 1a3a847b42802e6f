/*
 * Connects a band and checks that the link leads the app to the StandInWatch, fills that watch's
 * DeviceInfo, and tracks its drives as they come online.
 */
package com.pelberen.band.watch;

import com.pelberen.band.BandRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.ble.parse.DeviceRegistry;
import app.bluetooth.BluetoothController;
import app.sdcard.ManagerHub;
import app.sdcard.model.SdCardBean;
import app.sdk.protocol.packet.bean.DeviceInfo;
import standin.StandInWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    @Test
    public void theBandsScanRecordLeadsToTheWatchItsInfoAndItsDrives() {
        BandRig rig = new BandRig();
        // The watch has drives 1 and 2, but only drive 1 is inserted, holding one file.
        StandInWatch watch = new StandInWatch(BandRig.WATCH_MAC, 1, 2);
        watch.insert(1, "a.mp3", new byte[10]);
        rig.connect(BandRig.BAND_INFO);

        assertEquals(watch.device, BluetoothController.getInstance().targetDevice);
        DeviceInfo info = DeviceRegistry.getInstance().getInfo(watch.device);
        assertEquals(BandRig.WATCH_MAC, info.edrAddress);
        assertTrue(info.supportSd0 && info.supportSd1 && !info.supportUsb);
        List<SdCardBean> cards = ManagerHub.getInstance().getCardList();
        assertTrue(cards.get(1).online);
        assertFalse(cards.get(2).online);

        // Drive 2 is inserted while connected; after 100 ms the list holds both drives online, the
        // second with index 2.
        watch.insert(2);
        BandRig.wait(100);
        cards = ManagerHub.getInstance().getCardList();
        assertEquals(2, cards.size());
        assertTrue(cards.get(0).online && cards.get(1).online);
        assertEquals(2, cards.get(1).index);
    }
}
