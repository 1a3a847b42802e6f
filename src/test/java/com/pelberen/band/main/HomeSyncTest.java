package com.pelberen.band.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.pelberen.band.BandRig;
import com.pelberen.band.R;
import com.pelberen.band.bpm.BPMActivity;
import com.pelberen.band.data.BPModel;
import com.pelberen.band.data.DataBase;
import com.pelberen.band.data.HeartRateModel;
import com.pelberen.band.data.SPO2Model;
import com.pelberen.band.data.StepsModel;
import com.pelberen.band.history.StepsHistoryActivity;
import com.pelberen.band.sleep.SleepActivity;
import com.pelberen.band.tmp.TmpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import app.band.gatt.GattUuids;
import standin.StandInBand;

import static app.band.gatt.GattUuids.displayCharacteristic;
import static app.band.gatt.GattUuids.notifyCharacteristic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Home tab and the band's data: history sync, live notifications, the cards. */
@RunWith(RobolectricTestRunner.class)
public class HomeSyncTest {

    /**
     * JUnit makes a new instance for every test, so each test gets a fresh rig; main and band are
     * set by launch or connect.
     */
    private final BandRig rig = new BandRig();
    private MainActivity main;
    private StandInBand band;

    private void launch() {
        Intent intent = rig.app.getPackageManager().getLaunchIntentForPackage(rig.app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Opens the app's launcher screen, then connects a band with the given feature bytes 15 and 17. */
    private void connect(int features15, int features17) {
        // Launches first, so main exists before the band connects.
        launch();
        // Cloned so the shared BAND_INFO stays unchanged.
        byte[] info = BandRig.BAND_INFO.clone();
        info[15] = (byte) features15;
        info[17] = (byte) features17;
        band = rig.connect(info);
    }

    /** The band sends one frame; the app gets time to answer it. */
    private void play(UUID uuid, int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            // The cast lets bytes from 0x80 to 0xFF be written as ints; for example, 208 becomes
            // byte −48.
            bytes[i] = (byte) frame[i];
        }
        band.notify(uuid, bytes);
        BandRig.wait(150);
    }

    /** head, the y m d h m s of a time on a day counted from today, then tail. */
    private static int[] at(int[] head, int days, int hour, int minute, int second, int... tail) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // For example, at({0xF4, 1}, -1, 0, 0, 0) gives F4 01, then the two-digit year, the
        // 1-based month and the day of yesterday, then 00 00 00.
        int[] frame = Arrays.copyOf(head, head.length + 6 + tail.length);
        int[] stamp = {c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), hour, minute, second};
        System.arraycopy(stamp, 0, frame, head.length, 6);
        System.arraycopy(tail, 0, frame, head.length + 6, tail.length);
        return frame;
    }

    private String homeText(int id) {
        return ((TextView) main.homeFragment.rootView.findViewById(id)).getText().toString();
    }

    /** The commands written since the given count (only the sync ones, F4 and blank, if asked), as hex of their first 4 bytes. */
    private List<String> commandsFrom(int start, boolean syncOnly) {
        List<String> hex = new ArrayList<>();
        List<byte[]> all = band.writtenTo(displayCharacteristic);
        // Starting at the count the caller took leaves out writes made earlier, such as those
        // during connect.
        for (byte[] value : all.subList(start, all.size())) {
            StringBuilder s = new StringBuilder();
            // At most 4 bytes; an empty value gives "".
            for (int i = 0; i < Math.min(value.length, 4); i++) {
                s.append(String.format("%02X", value[i]));
            }
            // Compared as (byte) 0xF4 because Java bytes are signed.
            if (!syncOnly || value.length == 0 || value[0] == (byte) 0xF4) {
                hex.add(s.toString());
            }
        }
        return hex;
    }

    @Test
    public void historySyncStoresRecordsAndShowsThemOnHome() {
        // Byte 15 set lets the sync continue past the summary; byte 17 clear keeps the temperature
        // card hidden.
        connect(0x04, 0);
        assertNotNull("sync spinner from sync_start", main.syncDialog);
        int start = band.writtenTo(displayCharacteristic).size();
        // The base time for the records that follow: yesterday at 00:00:00.
        play(notifyCharacteristic, at(new int[]{0xF4, 1}, -1, 0, 0, 0));
        // yesterday: 800 steps at 12:00, deep sleep 22:30, light 23:00, awake 23:30, a type 6 (skipped)
        play(notifyCharacteristic, 0xF4, 2, 0, 0, 5, 1, 208, 2, 32, 3, 3, 70, 5, 0, 0, 5, 100, 5, 0, 0,
                2, 130, 5, 0, 0, 6, 140, 5, 1, 0);
        play(notifyCharacteristic, at(new int[]{0xF4, 3, 1, 0, 0, 0xE1, 0x10}, 0, 0, 0, 1));
        play(notifyCharacteristic, at(new int[]{0xF4, 5}, -1, 0, 0, 0));
        // heart rate 72 at 01:00, blood pressure 120/80 at 02:00, SpO2 98 at 03:00
        play(notifyCharacteristic, 0xF4, 6, 0, 0, 3, 0x10, 0x0E, 0, 0, 72, 0, 0x20, 0x1C, 0, 0, 120, 80,
                0x30, 0x2A, 0, 0, 98, 1);
        play(notifyCharacteristic, 0xF4, 7);
        // Gives the sync time to finish.
        BandRig.wait(2000);

        List<StepsModel> steps = DataBase.query(StepsModel.class, "where mac = '" + BandRig.BAND_MAC + "' order by recvTime");
        // Four kept records (the type 6 is skipped) plus the 03 frame's day total, 4321.
        assertEquals(5, steps.size());
        assertEquals(800, steps.get(0).getSteps());
        assertEquals(3, steps.get(1).getState());
        assertEquals(4321, steps.get(4).getSteps());
        assertEquals(72, DataBase.query(HeartRateModel.class).get(0).getRate());
        assertEquals(80, DataBase.query(BPModel.class).get(0).getDiastolic());
        assertEquals(98, DataBase.query(SPO2Model.class).get(0).getSpo2());
        // Each F4 frame is echoed, and records frames include their index; a blank write comes
        // between the summary and the F405 part.
        assertEquals(Arrays.asList("F401", "F4020000", "F403", "", "F405", "F4060000", "F407"), commandsFrom(start, true));

        assertNull("spinner ends with sync_end", main.syncDialog);
        assertEquals("4321", homeText(R.id.steps_number));
        assertEquals("72", homeText(R.id.heart_rate_number));
        assertEquals("120/80", homeText(R.id.bp_number));
        // Deep from 22:30 to 23:00 plus light from 23:00 to 23:30 makes one hour; awake is not
        // counted.
        assertEquals("1 h 0 min", homeText(R.id.sleep_duration));
        assertEquals(rig.app.getString(R.string.sleep_normal), homeText(R.id.sleep_status));
        // Hidden because byte 17 is 0.
        assertEquals(View.GONE, main.homeFragment.rootView.findViewById(R.id.card_13).getVisibility());
    }

    @Test
    public void liveNotificationsReachHomeSettingsAndBpmReceivers() {
        // Byte 17 set shows the temperature card.
        connect(0, 0x04);
        assertEquals(View.VISIBLE, main.homeFragment.rootView.findViewById(R.id.card_13).getVisibility());
        List<Intent> bpm = new ArrayList<>();
        // Collects the com.pelberen.BPM broadcasts in the order they arrive.
        rig.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bpm.add(intent);
            }
        }, new IntentFilter("com.pelberen.BPM"));
        play(notifyCharacteristic, 0, 0, 1, 0xC4, 0x09, 0, 0);
        assertEquals("2500", homeText(R.id.steps_number));
        // 2500 / 8000 = 31.25 %, shown as 31.3%.
        assertEquals("of the 8000 steps' target", "31.3%", homeText(R.id.steps_percent));
        // The same realtime heart frame as on the BPM screen, with the rate at byte 10.
        play(notifyCharacteristic, 0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 75);
        play(notifyCharacteristic, 0xF3, 0x14, 118, 79);
        play(notifyCharacteristic, 0xF3, 0x19, 97);
        // The indices follow the send order: heart, then blood pressure, then SpO2.
        assertEquals(75, bpm.get(0).getIntExtra("heart_rate", 0));
        assertEquals(118, bpm.get(1).getIntExtra("bp_systolic", 0));
        assertEquals(79, bpm.get(1).getIntExtra("bp_diastolic", 0));
        assertEquals(97, bpm.get(2).getIntExtra("spo2", 0));
        assertEquals("118/79", homeText(R.id.bp_number));
        // 36.5 °C, then 36.8 °C
        play(notifyCharacteristic, at(new int[]{0xF3, 0x1B, 65}, 0, 0, 0, 1));
        play(notifyCharacteristic, at(new int[]{0xF3, 0x1B, 68}, 0, 0, 0, 2));
        // Home shows the later of the two temperatures.
        assertEquals("36.8", homeText(R.id.tmp13));
        play(GattUuids.telinkCharacteristic, 57, 0, 0, 0, 0, 0, 0, 1);
        // The battery text is the string resource followed by the percentage.
        assertEquals(rig.app.getString(R.string.battery) + "57%", main.settingFragment.tv_battery.getText().toString());
    }

    @Test
    public void homeCardsOpenTheirScreens() {
        launch();
        int[] cards = {R.id.card_step, R.id.card_bmp, R.id.card_sleep, R.id.card_13};
        Class<?>[] screens = {StepsHistoryActivity.class, BPMActivity.class, SleepActivity.class, TmpActivity.class};
        for (int i = 0; i < cards.length; i++) {
            main.homeFragment.rootView.findViewById(cards[i]).performClick();
            // Lets the click debouncer re-enable between taps.
            BandRig.wait(10);
            // Each tap's intent is popped in turn, so every check sees only its own card's start.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void recordFramesAreEchoedWithTheirIndexAndWithoutBpFeatureTheSyncStopsAfterTheSummary() {
        // No features, so nothing follows the summary.
        connect(0, 0);
        int start = band.writtenTo(displayCharacteristic).size();
        play(notifyCharacteristic, at(new int[]{0xF4, 1}, -1, 0, 0, 0));
        // a type 255 record (skipped) and 10 steps at 01:00; then 20 steps at 02:00
        play(notifyCharacteristic, 0xF4, 2, 0, 0, 2, 255, 30, 0, 9, 0, 1, 60, 0, 10, 0);
        // A second records frame; its index 1 shows up in the echo as F4020100.
        play(notifyCharacteristic, 0xF4, 2, 1, 0, 1, 1, 120, 0, 20, 0);
        play(notifyCharacteristic, at(new int[]{0xF4, 3, 1, 0, 0, 30, 0}, 0, 0, 0, 1));
        BandRig.wait(2000);
        List<StepsModel> steps = DataBase.query(StepsModel.class, "order by recvTime");
        // The 10 and 20 step records plus the 03 frame's total; the type 255 record is dropped.
        assertEquals(3, steps.size());
        assertEquals(10, steps.get(0).getSteps());
        assertEquals(20, steps.get(1).getSteps());
        // The echoes stop at F403 because byte 15 is 0.
        assertEquals(Arrays.asList("F401", "F4020000", "F4020100", "F403"), commandsFrom(start, true));
    }

    @Test
    public void allZeroBaseTimeEndsTheSyncAndTheSyncIconStartsAnother() {
        // a band with music control (byte 16 bit 4): the acknowledged 04 00 is followed by the blank music switch
        launch();
        byte[] info = BandRig.BAND_INFO.clone();
        info[16] = 0x10;
        band = rig.connect(info);
        int start = band.writtenTo(displayCharacteristic).size();
        // A base-time frame whose time bytes are all zero.
        play(notifyCharacteristic, 0xF4, 1, 0, 0, 0, 0, 0, 0);
        // No spinner remains after that frame.
        assertNull(main.syncDialog);
        // The first write after it begins 04 00, and the second is the blank one.
        assertEquals("0400", commandsFrom(start, false).get(0).substring(0, 4));
        assertEquals("", commandsFrom(start, false).get(1));
        // Lets the first sync settle before the icon is tapped.
        BandRig.wait(2000);
        main.homeFragment.rootView.findViewById(R.id.sync_icon).performClick();
        BandRig.wait(100);
        assertNotNull(main.syncDialog);
        List<String> commands = commandsFrom(start, true);
        // The tap shows the spinner again, and the newest F4 write is F400.
        assertEquals("F400", commands.get(commands.size() - 1));
    }

    @Test
    public void olderSyncFramesOnTheReadCharacteristicAreStoredUntilTheEndFrame() {
        connect(0, 0);
        // These frames start with a type byte, 1 to 4, instead of F4.
        play(GattUuids.readCharacteristic, at(new int[]{1, 0}, -1, 0, 0, 0));
        play(GattUuids.readCharacteristic, 2, 0, 1, 0x2C, 1, 0, 0, 60, 0);
        // a record dated 2015 (dropped), then 400 steps today at 00:00:01
        play(GattUuids.readCharacteristic, 3, 0, 1, 0x90, 1, 0, 0, 15, 1, 1, 0, 0, 0, 0, 0);
        play(GattUuids.readCharacteristic, at(new int[]{3, 0, 1, 0x90, 1, 0, 0}, 0, 0, 0, 1, 0, 0));
        // The spinner stays up until the type 4 frame arrives.
        assertNotNull(main.syncDialog);
        play(GattUuids.readCharacteristic, 4);
        assertNull(main.syncDialog);
        List<StepsModel> steps = DataBase.query(StepsModel.class, "order by recvTime");
        // 300 steps from the type 2 frame and the 400 steps; the 2015 record is not stored.
        assertEquals(2, steps.size());
        assertEquals(300, steps.get(0).getSteps());
        assertEquals(400, steps.get(1).getSteps());
    }
}
