package com.pelberen.band.health;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelberen.band.BandRig;
import com.pelberen.band.R;
import com.pelberen.band.bpm.BPMActivity;
import com.pelberen.band.data.DataBase;
import com.pelberen.band.data.HeartRateModel;
import com.pelberen.band.data.StepsModel;
import com.pelberen.band.data.TmpModel;
import com.pelberen.band.data.UserData;
import com.pelberen.band.history.StepsHistoryActivity;
import com.pelberen.band.main.MainActivity;
import com.pelberen.band.sleep.SleepActivity;
import com.pelberen.band.tmp.TmpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import app.band.gatt.GattUuids;
import app.sleep.stats.SleepDayBuilder;
import app.sleep.stats.SleepDaySummary;
import standin.StandInBand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthScreensTest {

    /**
     * One minute in milliseconds, used to place sleep records a number of minutes from a night's
     * midnight.
     */
    private static final long MIN = 60000L;

    /** Lets the click debouncer's re-enable run, so the next test's clicks count. */
    @After
    public void idle() {
        BandRig.wait(10);
    }

    /** Taps a card of the Home tab and returns the controller of the screen it starts. */
    private static <T extends Activity> ActivityController<T> openFromHome(int cardId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits so that work posted during setup has run before the card is tapped.
        BandRig.wait(100);
        main.findViewById(cardId).performClick();
        // Pops the intent recorded by the tap; if nothing was started this is null and the next
        // line throws rather than failing the assert.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building with the captured intent hands the screen whatever extras Home put into it.
        return Robolectric.buildActivity(screen, started).setup();
    }

    private static byte[] lastCommand(StandInBand band) {
        List<byte[]> commands = band.writtenTo(GattUuids.displayCharacteristic);
        // The newest write wins; with no writes at all, get(-1) throws IndexOutOfBoundsException.
        return commands.get(commands.size() - 1);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lays a list out and returns the text of one view of one row. */
    private static String row(RecyclerView list, int position, int id) {
        // An unspecified measure, then a fixed 480x2000 layout, makes the RecyclerView bind its
        // rows; getChildAt takes a child index, which equals the adapter position only while all
        // rows fit unscrolled, as in these tests.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Today (or days from today) at hh:mm. */
    private static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Keeps the shifted date and replaces only the clock, so at(-1, 7, 0) is yesterday at
        // 07:00:00.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        // Clearing milliseconds makes repeated calls give equal times, which the test that shares
        // and deletes by time relies on.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The height DrawStepsView is given for a step count. */
    private static int bar(Activity screen, int steps) {
        float full = screen.getResources().getDimensionPixelSize(R.dimen._250dp);
        // The ratio stays a float; as ints, full / target would truncate before the multiply. For
        // example, with 500 px and a target of 8000, 1000 steps gives 62.5, cast to 62.
        return (int) (steps * (full / UserData.getInstance().getTargetSteps()));
    }

    /** A step/sleep record of the bound band, stored as the band sync stores it. */
    private static void record(long time, int state, int steps) {
        // Binds the same mac the record carries, so the record belongs to the current device.
        UserData.getInstance().setDevice(BandRig.BAND_MAC);
        StepsModel model = new StepsModel();
        model.setMac(BandRig.BAND_MAC);
        model.setState(state);
        model.setSteps(steps);
        model.setRecvTime(time);
        model.save();
    }

    @Test
    public void heartAndPressureTestsShowTheBandsResultsAndListThem() {
        StandInBand band = new BandRig().connect(BandRig.BAND_INFO);
        BPMActivity bpm = openFromHome(R.id.card_bmp, BPMActivity.class).get();

        bpm.findViewById(R.id.btn_heart).performClick();
        BandRig.wait(100);
        // The heart button's start command ends in 1.
        assertArrayEquals(new byte[]{0x0A, 1}, lastCommand(band));
        byte[] heartRate = new byte[11]; // realtime frame: flags 0x0020, rate at byte 10
        heartRate[0] = 0x20;
        heartRate[10] = 72;
        band.notify(GattUuids.notifyCharacteristic, heartRate);
        BandRig.wait(100);
        assertEquals("72", text(bpm, R.id.tv_bpm));
        // Once the reading arrives, the last write is the same command ending in 0, so a result
        // stops the measurement without another tap.
        assertArrayEquals(new byte[]{0x0A, 0}, lastCommand(band));

        bpm.findViewById(R.id.btn_bp).performClick();
        BandRig.wait(100);
        // Blood pressure has its own start command, again ending in 1 and stopped with 0 after the
        // 120/80 frame.
        assertArrayEquals(new byte[]{(byte) 0xF1, 3, 0x14, 1}, lastCommand(band));
        band.notify(GattUuids.notifyCharacteristic, (byte) 0xF3, (byte) 0x14, (byte) 120, (byte) 80);
        BandRig.wait(100);
        assertEquals("120/80", text(bpm, R.id.tv_bp));
        assertArrayEquals(new byte[]{(byte) 0xF1, 3, 0x14, 0}, lastCommand(band));

        // SpO2 is shown even though no start command was sent for it.
        band.notify(GattUuids.notifyCharacteristic, (byte) 0xF3, (byte) 0x19, (byte) 98);
        BandRig.wait(100);
        assertEquals("98%", text(bpm, R.id.tv_spo2));

        RecyclerView list = bpm.findViewById(2131231110);
        // Only the blood pressure and heart readings make rows; the SpO2 reading adds none. The
        // later reading, blood pressure, is row 0.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("120/80", row(list, 0, R.id.sy));
        assertEquals("72", row(list, 1, R.id.rate));
        assertEquals("rows keep their match_parent width", 480, list.getChildAt(0).getWidth());
    }

    @Test
    public void testsWithoutABandOnlySayItIsNotConnected() {
        // A rig with no band connected.
        new BandRig();
        BPMActivity bpm = openFromHome(R.id.card_bmp, BPMActivity.class).get();
        bpm.findViewById(R.id.btn_heart).performClick();
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
        // testState stays 0 after the toast, so no measurement was entered.
        assertEquals(0, bpm.testState);
    }

    @Test
    public void temperatureTestShowsCelsiusAndFahrenheitAndClosingStopsIt() {
        // Cloned so the shared BAND_INFO stays unchanged for other tests.
        byte[] info = BandRig.BAND_INFO.clone();
        info[17] = 0x04; // temperature feature bit
        StandInBand band = new BandRig().connect(info);
        ActivityController<TmpActivity> controller = openFromHome(R.id.card_13, TmpActivity.class);
        TmpActivity tmp = controller.get();

        tmp.findViewById(R.id.btn_test).performClick();
        BandRig.wait(100);
        assertArrayEquals(new byte[]{(byte) 0xF1, 3, 0x0A, 1}, lastCommand(band));
        // 65 / 10 + 30 = 36.5 °C, measured 2024-05-06 08:30:00
        band.notify(GattUuids.notifyCharacteristic, (byte) 0xF3, (byte) 0x1B, (byte) 65, (byte) 24, (byte) 5, (byte) 6, (byte) 8, (byte) 30, (byte) 0);
        BandRig.wait(100);
        assertEquals("36.5", text(tmp, R.id.tv_tmp_c));
        // 36.5 × 9 / 5 + 32 = 97.7.
        assertEquals("97.7", text(tmp, R.id.tv_tmp_f));
        RecyclerView list = tmp.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("36.5°C", row(list, 0, R.id.tmp_c));
        // The row's date comes from the frame's own timestamp, not from the time the frame was
        // received.
        assertEquals("2024-05-06", row(list, 0, R.id.day_tv));

        tmp.findViewById(R.id.btn_test).performClick();
        // A second tap and then the full pause, stop and destroy sequence; afterwards the last
        // write must be the command ending in 0.
        controller.pause().stop().destroy();
        BandRig.wait(100);
        assertArrayEquals(new byte[]{(byte) 0xF1, 3, 0x0A, 0}, lastCommand(band));
    }

    @Test
    public void fahrenheitKeepsItsTenthsAboveOneHundred() {
        new BandRig();
        for (float celsius : new float[]{36.6f, 38.0f}) {
            TmpModel model = new TmpModel();
            // The minute is the truncated Celsius value, 08:36 and 08:38, so 38.0 is the newer
            // reading.
            model.setRecvTime(at(0, 8, (int) celsius));
            model.setTmp(celsius);
            model.save();
        }
        TmpActivity tmp = openFromHome(R.id.card_13, TmpActivity.class).get();
        // The header shows the newest reading: 38.0 × 1.8 + 32 = 100.4, with all four digits and
        // the tenth kept.
        assertEquals("100.4", text(tmp, R.id.tv_tmp_f));
        RecyclerView list = tmp.findViewById(R.id.recyclerView);
        assertEquals("100.4°F", row(list, 0, R.id.tmp_f));
        // 36.6 °C is 97.88 °F, shown as 97.9; older readings follow the newest one.
        assertEquals("97.9°F", row(list, 1, R.id.tmp_f));
    }

    @Test
    public void readingsSharingTheirTimesListAndDeleteByThatTime() {
        new BandRig();
        UserData.getInstance().setDevice(BandRig.BAND_MAC);
        HeartRateModel rate = null;
        for (int i = 0; i < 32; i++) {
            rate = new HeartRateModel();
            rate.setMac(BandRig.BAND_MAC);
            rate.setRate(60 + i);
            // i % 2 alternates 08:00 and 08:01, so each time is shared by 16 readings.
            rate.setRecvTime(at(0, 8, i % 2));
            rate.save();
        }
        // All 32 readings are listed even though their times repeat.
        assertEquals(32, openFromHome(R.id.card_bmp, BPMActivity.class).get().bpmList.size());
        // rate is the last one saved (i = 31, 08:01), so deleting by recvTime removes the 16
        // readings at 08:01 and leaves 16.
        rate.delete("recvTime");
        assertEquals(16, DataBase.query(HeartRateModel.class).size());
    }

    @Test
    public void tappingANightSplitsItIntoDeepLightAndAwake() {
        new BandRig();
        // Yesterday's two records make a second night, so the date list has two rows.
        record(at(-1, 1, 0), 3, 0);
        record(at(-1, 7, 0), 4, 0);
        long night = at(-4, 0, 0);
        // Pairs of minutes from midnight and a state. Light (5) runs 23:30–00:30 and 02:30–04:00
        // for 150 min, deep (3) runs 00:30–02:30 for 120, awake (4) runs 04:00–04:30 for 30, and
        // state 0 ends the night.
        int[][] states = {{-30, 5}, {30, 3}, {150, 5}, {240, 4}, {270, 0}};
        for (int[] s : states) {
            record(night + s[0] * MIN, s[1], 0);
        }
        SleepActivity sleep = openFromHome(R.id.card_sleep, SleepActivity.class).get();
        RecyclerView dates = sleep.datelist;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(night);
        assertEquals(2, dates.getAdapter().getItemCount());
        // Row 1 is the older night, labelled month.day with a 1-based month.
        assertEquals((day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.DAY_OF_MONTH), row(dates, 1, R.id.item_value));

        dates.getChildAt(1).findViewById(R.id.item_value).performClick();
        // 4 h 30 min is light plus deep (270); the percentages divide by all 300 minutes: 120/300
        // = 40 %, 150/300 = 50 %, 30/300 = 10 %.
        assertEquals("4 h 30 min", text(sleep, R.id.tv_sleep_minute));
        assertEquals("Deep: 40.00%", text(sleep, R.id.tv_deep_minute));
        assertEquals("Light: 50.00%", text(sleep, R.id.tv_light_minute));
        assertEquals("Awake: 10.00%", text(sleep, R.id.tv_awake_minute));
        assertEquals(0.4f, sleep.sleepMinuteView.deepRatio, 1e-6);
        // The view gets all five records, including the closing state 0.
        assertEquals(states.length, sleep.sleepView.steps.size());
    }

    @Test
    public void sleepCountsFrom22To9AndSkipsAwakeBeforeFirstSleep() {
        new BandRig();
        long night = at(-2, 0, 0);
        // The record at 21:59 falls before 22:00 and is left out. The awake at 22:10 comes before
        // the first sleep and is skipped. Light runs 22:40–23:40 (60), awake 23:40–00:10 (30), and
        // deep runs from 00:10 until the 09:00 cut (530); the records at 09:00 and 09:30 add
        // nothing.
        int[][] states = {{-121, 3}, {-110, 4}, {-80, 5}, {-20, 4}, {10, 3}, {540, 2}, {570, 5}};
        for (int[] s : states) {
            record(night + s[0] * MIN, s[1], 0);
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(night);
        SleepDaySummary sum = SleepDayBuilder.buildSleepDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals(60 * 60, sum.lightSeconds);
        assertEquals(30 * 60, sum.awakeSeconds);
        assertEquals(530 * 60, sum.deepSeconds);
    }

    @Test
    public void dayTabSplitsRunningTotalsIntoHourlyBars() {
        new BandRig();
        // Hour, minute and the day's running step total at that time, not the steps of that
        // moment.
        int[][] totals = {{7, 10, 300}, {8, 5, 600}, {8, 20, 800}, {9, 40, 800}, {10, 5, 1000}, {12, 30, 1300}};
        for (int[] t : totals) {
            record(at(0, t[0], t[1]), 0, t[2]);
        }
        StepsHistoryActivity steps = openFromHome(R.id.card_step, StepsHistoryActivity.class).get();
        // The day total is the last running total.
        assertEquals("1300", text(steps, 2131231341));
        int[] bars = steps.canvas.barHeights;
        assertEquals(24, bars.length);
        // Per-hour differences of the running totals: hour 7 is 300 − 0, hour 8 is 800 − 300, hour
        // 9 adds nothing, hour 10 is 1000 − 800, and hour 12 is 1300 − 1000.
        int[] hours = {0, 0, 0, 0, 0, 0, 0, 300, 500, 0, 200, 0, 300, 0};
        for (int h = 0; h < hours.length; h++) {
            assertEquals("hour " + h, bar(steps, hours[h]), bars[h]);
        }
    }

    @Test
    public void weekStartsOnSundayAndMonthLabelsRunToItsLastDay() {
        new BandRig();
        Calendar sunday = Calendar.getInstance();
        // Calendar.SUNDAY is 1, so this is 0 on a Sunday and −3 on a Wednesday, giving the day
        // offset of this week's Sunday.
        int toSunday = 1 - sunday.get(Calendar.DAY_OF_WEEK);
        // Saturday before the week starts, which must not count.
        record(at(toSunday - 1, 23, 0), 0, 9000);
        record(at(toSunday, 10, 0), 0, 2000);
        record(at(toSunday, 20, 0), 0, 3000);
        record(at(toSunday + 1, 12, 0), 0, 1000);
        StepsHistoryActivity steps = openFromHome(R.id.card_step, StepsHistoryActivity.class).get();

        steps.findViewById(2131231284).performClick();
        // 4000 is Sunday's last running total (3000) plus Monday's 1000; Saturday's 9000 is left
        // out.
        assertEquals("4000", text(steps, 2131231341));
        sunday.setTimeInMillis(at(toSunday, 0, 0));
        // The label is the week's Sunday as month/day, then a line break and a string resource.
        assertEquals((sunday.get(Calendar.MONTH) + 1) + "/" + sunday.get(Calendar.DAY_OF_MONTH) + "\n" + steps.getString(2131689719), text(steps, 2131231344));
        assertEquals(bar(steps, 3000), steps.canvas.barHeights[0]);
        assertEquals(bar(steps, 1000), steps.canvas.barHeights[1]);

        // Lets the click debouncer re-enable before the next tap.
        BandRig.wait(10);
        steps.findViewById(2131231283).performClick();
        Calendar month = Calendar.getInstance();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int m = month.get(Calendar.MONTH) + 1;
        // The month view has one bar per day of the current month.
        assertEquals(days, steps.canvas.barHeights.length);
        assertEquals(m + "/01", text(steps, 2131231293));
        assertEquals(m + "/05", text(steps, 2131231294));
        assertEquals(m + "/25", text(steps, 2131231299));
        // The last label runs to the month's real last day, e.g. 28, 30 or 31.
        assertEquals(m + "/" + days, text(steps, 2131231300));
    }
}
