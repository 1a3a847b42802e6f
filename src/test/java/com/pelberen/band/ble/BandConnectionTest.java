package com.pelberen.band.ble;

import com.pelberen.band.BandRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.band.gatt.GattUuids;
import standin.StandInBand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class BandConnectionTest {

    @Test
    public void tappingTheFoundBandConnectsAndPushesTheSettings() {
        BandRig rig = new BandRig();
        assertNotNull("ProfitApp starts BleServie", rig.service);
        StandInBand band = rig.connect(BandRig.BAND_INFO);
        List<byte[]> commands = band.writtenTo(GattUuids.displayCharacteristic);
        int[][] expected = {{0x07}, {0xF1, 0x01}, {0x0C}, {0xF1, 0x02}, {0x01}, {0xF4, 0x00}};
        assertEquals(expected.length, commands.size());
        for (int i = 0; i < expected.length; i++) {
            for (int j = 0; j < expected[i].length; j++) {
                assertEquals("command " + i, expected[i][j], commands.get(i)[j] & 0xFF);
            }
        }
    }
}
