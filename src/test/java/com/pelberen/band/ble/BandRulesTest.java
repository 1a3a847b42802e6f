/*
 * Checks rules of BleServie and its GATT client directly rather than through screens. It covers
 * which advertisements become founddevice broadcasts and the address they carry, how the user
 * profile command treats out-of-range values, and how steps become distance and calories. JUnit
 * creates a new instance per test, so the rig field gives each test a fresh reset and service.
 */
package com.pelberen.band.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.pelberen.band.BandRig;
import com.pelberen.band.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import app.band.gatt.GattUuids;
import standin.StandInBand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BandRulesTest {

    private final BandRig rig = new BandRig();

    /** What the scan callback reports for one advertisement: the founddevice broadcast, or null. */
    private Intent found(BluetoothDevice device, byte[] record) {
        shadowOf(rig.app).clearBroadcastIntents();
        // Calls the scan callback directly with RSSI -60, so no real scan or timing is involved;
        // clearing first means the returned intent comes from this call only.
        BleServie.bleManager.gattClient.onLeScan(device, -60, record);
        List<Intent> sent = shadowOf(rig.app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(0);
    }

    @Test
    public void scanListsNamedDevicesWithTheClassicAddressFromTheManufacturerBlock() {
        StandInBand band = new StandInBand(BandRig.BAND_MAC, "Band", BandRig.BAND_INFO);
        BluetoothDevice unnamed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C1:22:33:44:55:77");
        // An address with no StandInBand behind it has no name, so nothing is broadcast.
        assertNull(found(unnamed, band.scanRecord("A1B2C3")));
        assertEquals("C1:22:33:A1:B2:C3", found(band.device, band.scanRecord("A1B2C3")).getStringExtra("device_bt"));
        // device_bt is the band's first three address bytes followed by the record's address
        // bytes; a 12-byte block without them leaves only C12233.
        assertEquals("12-byte block without the address", "C12233",
                found(band.device, new byte[]{12, (byte) 0xFF, 0x4C, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9}).getStringExtra("device_bt"));
        // A manufacturer block too short for the address still lists the device by name, but with
        // no device_bt.
        Intent shortBlock = found(band.device, new byte[]{2, 1, 6, 5, (byte) 0xFF, 0x59, 0, 1, 2});
        assertEquals("Band", shortBlock.getStringExtra("device_name"));
        assertNull(shortBlock.getStringExtra("device_bt"));
    }

    @Test
    public void userProfileSendsValuesInRangeAndDefaultsForTheRest() {
        StandInBand band = rig.connect(BandRig.BAND_INFO);
        UserData user = UserData.getInstance();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // gender, birth year, height, weight, unit, target steps
        int[][] profiles = {{0, year - 40, 60, 8, 0, 1000}, {1, year - 40, 250, 250, 1, 30000},
                {-1, year, 59, 7, -1, 999}, {2, year - 150, 251, 251, 2, 30001}};
        for (int i = 0; i < profiles.length; i++) {
            int[] p = profiles[i];
            user.setGender(p[0]);
            user.setBirthday(p[1], 12, 31);
            user.setHeight(p[2]);
            user.setWeight(p[3]);
            user.setUnit(p[4]);
            user.setTargetSteps(p[5]);
            rig.app.sendBroadcast(new Intent("com.pelberen.set_userinfo"));
            BandRig.wait(100);
            // Profiles 0 and 1 are the lowest and highest accepted values and are sent as set.
            // Profiles 2 and 3 each step one past those bounds, so every value falls back to its
            // default: gender 0, age 20, height 165, weight 55, unit 0 and 8000 steps.
            int[] sent = i < 2 ? new int[]{p[0], user.getAge(), p[2], p[3], p[4], p[5]} : new int[]{0, 20, 165, 55, 0, 8000};
            // F1 01, gender, age, height, weight, a 0 byte, unit, then target steps low byte
            // first: 30000 is 0x7530 and is sent as 0x30, 0x75.
            byte[] expected = {(byte) 0xF1, 1, (byte) sent[0], (byte) sent[1], (byte) sent[2], (byte) sent[3], 0, (byte) sent[4],
                    (byte) sent[5], (byte) (sent[5] >> 8)};
            List<byte[]> commands = band.writtenTo(GattUuids.displayCharacteristic);
            // Only the last written command is compared, so earlier sends don't matter.
            assertArrayEquals("profile " + i, expected, commands.get(commands.size() - 1));
        }
    }

    @Test
    public void distanceAndCaloriesFromSteps() {
        // There is no connect in this test; the formatters still need the bleManager the rig's
        // service created.
        UserData user = UserData.getInstance();
        user.setHeight(250);
        user.setWeight(100);
        // Height 250 and weight 100 give 10.25 for 10000 steps and 1061.9 calories, while -1 steps
        // pass through as -1.
        assertEquals("10.25", BleServie.formatDistance(10000));
        assertEquals("1061.9", BleServie.formatCalories(10000));
        assertEquals("-1", BleServie.formatCalories(-1));
        user.setUnit(1);
        assertEquals("miles, cut not rounded", "6.35", BleServie.formatDistance(10000));
        assertEquals("-1", BleServie.formatDistance(-1));
        // Unit 2 is neither 0 nor 1 and yields -1 for any distance.
        user.setUnit(2);
        assertEquals("-1", BleServie.formatDistance(10000));
        // Once bleManager is null, both formatters return 0 whatever the step count.
        BleServie.bleManager = null;
        assertEquals("0", BleServie.formatDistance(10000));
        assertEquals("0", BleServie.formatCalories(10000));
    }
}
