/*
 * Drives the Settings tab of a resumed MainActivity against a connected StandInBand, then checks
 * what each screen stores in the UserData singleton and the contacts table, and which bytes it
 * writes to the band. Each test opens a screen with open or pick, works it through its views, and
 * reads the band's write log. leave measures the log just before pausing, because the profile,
 * alarm and sedentary screens write their command on pause. assertCommand compares bytes from the
 * start only, so trailing bytes a test does not name go unchecked.
 */
package com.pelberen.band.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelberen.band.BandRig;
import com.pelberen.band.R;
import com.pelberen.band.base.NoDivPicker;
import com.pelberen.band.data.DataBase;
import com.pelberen.band.data.PhoneBookModel;
import com.pelberen.band.data.UserData;
import com.pelberen.band.main.MainActivity;
import com.pelberen.band.profile.GenderActivity;
import com.pelberen.band.profile.PickerActivity;
import com.pelberen.band.profile.ProfileActivity;
import com.pelberen.band.setting.alarm.AlarmActivity;
import com.pelberen.band.setting.alarm.RepeatTextView;
import com.pelberen.band.setting.contacts.ContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.band.gatt.GattUuids;
import standin.StandInBand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each Settings row opened from MainActivity's Settings tab, with the stand-in band connected. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * Its per-characteristic write log is where every command check reads.
     */
    private StandInBand band;
    private MainActivity main;
    private UserData userData;

    @Before
    public void setUp() {
        band = new BandRig().connect(BandRig.BAND_INFO);
        // setup() runs create, start and resume, so settingFragment has a view by the time open
        // taps its rows.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // UserData is a singleton, so stored values are read from it directly rather than from the
        // screens.
        userData = UserData.getInstance();
    }

    /**
     * Every click is followed by a 100 ms rig wait so its follow-up work, such as a dialog or a
     * write, can happen before the next step checks it.
     */
    private static void tap(View view) {
        view.performClick();
        BandRig.wait(100);
    }

    /** Taps a row of the Settings tab and opens the screen it starts. */
    private <T extends Activity> ActivityController<T> open(int row, Class<T> screen) {
        // The row is looked up in the fragment's own view, so only rows of the Settings tab can be
        // opened this way.
        tap(main.settingFragment.getView().findViewById(row));
        // getNextStartedActivity removes the intent from Robolectric's started-activity queue, so
        // an earlier tap whose started activity was never read would be returned here instead.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps whatever the row put on it, and setup() brings
        // the screen to resumed.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Leaves a screen and returns the commands it sent the band. */
    private List<byte[]> leave(ActivityController<?> screen) {
        // The count is taken right before the pause, so only writes caused by leaving are
        // returned. For example, with 3 earlier writes and 1 from the pause, subList(3, 4) holds
        // just that one.
        int before = band.writtenTo(GattUuids.displayCharacteristic).size();
        screen.pause();
        // 1000 ms gives the command sent on pause time to reach the band's log.
        BandRig.wait(1000);
        List<byte[]> sent = band.writtenTo(GattUuids.displayCharacteristic);
        return sent.subList(before, sent.size());
    }

    /**
     * With no writes yet the index is size - 1 = -1, and get throws.
     */
    private byte[] lastCommand() {
        List<byte[]> sent = band.writtenTo(GattUuids.displayCharacteristic);
        return sent.get(sent.size() - 1);
    }

    /**
     * Only expected.length bytes are checked, so a longer command passes on its prefix, and a
     * shorter one throws ArrayIndexOutOfBoundsException.
     */
    private static void assertCommand(byte[] command, int... expected) {
        for (int i = 0; i < expected.length; i++) {
            // Masking reads the byte as unsigned: 0xF1 is stored as -15 and becomes 241 after the
            // mask, which matches the literal 0xF1.
            assertEquals("byte " + i + " of " + Arrays.toString(command), expected[i], command[i] & 0xFF);
        }
    }

    /** Taps a row that opens PickerActivity for a result, picks the value and hands the result back. */
    private PickerActivity pick(Activity from, int row, int request, int value) {
        tap(from.findViewById(row));
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The request code shows which field the picker edits; these tests use 100 for target
        // steps, 101 for height and 102 for weight.
        assertEquals(request, started.requestCode);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, started.intent).setup().get();
        NoDivPicker wheel = picker.findViewById(R.id.picker);
        // The wheel is positioned by index, so the value's text is looked up among the displayed
        // values.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf("" + value));
        tap(picker.findViewById(R.id.config));
        // Proves the confirm button itself closed the picker.
        assertTrue(picker.isFinishing());
        // The result comes back as RESULT_CANCELED with no data, yet the tests still find the
        // picked value stored, so the value reaches UserData through the picker, not through
        // result data.
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Lets any command that follows the result reach the log before the caller reads
        // lastCommand.
        BandRig.wait(1000);
        return picker;
    }

    private static void pickTime(Activity screen, int row, int index) {
        // The nsp wheel lives in the screen itself, so the row tap only has to show it; index is
        // the wheel position, e.g. 8 for the sedentary start gives 08:00.
        tap(screen.findViewById(row));
        ((NoDivPicker) screen.findViewById(R.id.nsp)).setValue(index);
        tap(screen.findViewById(R.id.ok));
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView has no child views until it is measured and laid out in a 480 by 1600 box.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // getChildAt counts laid-out children, which match adapter positions while the list sits
        // at its top.
        return list.getChildAt(position);
    }

    /**
     * The profile edits and target steps go out through the same profile command, so the second
     * half checks that the earlier bytes are sent again unchanged.
     */
    @Test
    public void profileAndTargetStepsAreStoredAndSentAsTheProfileCommand() {
        ActivityController<ProfileActivity> profile = open(R.id.tvProfile, ProfileActivity.class);
        pick(profile.get(), R.id.layout_height, 101, 180);
        pick(profile.get(), R.id.layout_weight, 102, 70);
        tap(profile.get().findViewById(R.id.layout_gender));
        // GenderActivity is started without a request code, so it is taken from the plain
        // started-activity queue.
        GenderActivity gender = Robolectric.buildActivity(GenderActivity.class, shadowOf(profile.get()).getNextStartedActivity()).setup().get();
        tap(gender.male);
        // The selected state is read from the top compound drawable and compared pixel by pixel
        // with the male_selected bitmap.
        assertTrue("male icon selected", ((BitmapDrawable) gender.male.getCompoundDrawables()[1]).getBitmap()
                .sameAs(BitmapFactory.decodeResource(gender.getResources(), R.mipmap.male_selected)));
        tap(gender.findViewById(R.id.commit));
        tap(profile.get().findViewById(R.id.layout_age));
        // 30 years ago plus one day puts the anniversary tomorrow, so the age sent is 29.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes a 0-based month, which Calendar.MONTH already is.
        date.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        // The text fields are checked only after resume(), the point at which they are expected to
        // show the stored values.
        profile.resume();
        assertEquals("180", profile.get().height.getText().toString());
        assertEquals(main.getString(R.string.gender_male), profile.get().gender.getText().toString());
        List<byte[]> sent = leave(profile);
        // All four edits leave together as one command.
        assertEquals(1, sent.size());
        // Traced from the inputs: byte 3 is age 29, byte 4 height 180, byte 5 weight 70, and bytes
        // 8 and 9 hold the default 8000 steps (0x1F40) low byte first, 0x40 then 0x1F.
        assertCommand(sent.get(0), 0xF1, 0x01, 0, 29, 180, 70, 0, 0, 8000 & 0xFF, 8000 >> 8);

        // Target steps are picked from the Settings tab itself. 12000 is 0x2EE0, so it is sent as
        // 0xE0 then 0x2E.
        pick(main, R.id.tvSis, 100, 12000);
        assertEquals(12000, userData.getTargetSteps());
        assertCommand(lastCommand(), 0xF1, 0x01, 0, 29, 180, 70, 0, 0, 12000 & 0xFF, 12000 >> 8);
    }

    @Test
    public void alarmEditorStoresTheAlarmAndSendsTheAlarmCommand() {
        ActivityController<AlarmActivity> screen = open(R.id.tvAlarm, AlarmActivity.class);
        AlarmActivity alarms = screen.get();
        tap(alarms.findViewById(R.id.add_btn));
        ((NoDivPicker) alarms.findViewById(R.id.hour)).setValue(7);
        ((NoDivPicker) alarms.findViewById(R.id.minute)).setValue(30);
        tap(alarms.findViewById(R.id.tv_mon));
        tap(alarms.findViewById(R.id.tv_sat));
        tap(alarms.findViewById(R.id.btn_alarm_confirm));
        assertEquals("07:30", ((TextView) row(alarms.recyclerView, 0).findViewById(R.id.tv_alarm_time)).getText().toString());
        // The stored time is minutes after midnight: 7 * 60 + 30 = 450.
        assertEquals(450, userData.getAlarm().get(0).getTime());
        List<byte[]> sent = leave(screen);
        assertEquals(1, sent.size());
        // Hour and minute are in bytes 3 and 4. Days form a mask with Sunday as bit 0, so Monday
        // (0x02) plus Saturday (0x40) gives 0x42.
        assertCommand(sent.get(0), 0x0C, 1, 1, 7, 30, 0x42, 0);
    }

    /**
     * The second add tap comes while the first editor is still open. It must not queue a blank
     * alarm, so confirming leaves exactly one alarm, with the hour set before.
     */
    @Test
    public void addWhileTheAlarmEditorIsOpenAddsNoBlankAlarm() {
        AlarmActivity alarms = open(R.id.tvAlarm, AlarmActivity.class).get();
        tap(alarms.findViewById(R.id.add_btn));
        ((NoDivPicker) alarms.findViewById(R.id.hour)).setValue(7);
        tap(alarms.findViewById(R.id.add_btn));
        tap(alarms.findViewById(R.id.btn_alarm_confirm));
        assertEquals(1, userData.getAlarm().size());
        assertEquals(7, userData.getAlarm().get(0).getHour());
    }

    @Test
    public void sedentaryAndDoNotDisturbPickersStoreTheirWindows() {
        ActivityController<SedentaryActivity> sedentary = open(R.id.tvSedentary, SedentaryActivity.class);
        // The switch is turned on first; the command's byte 1 then reads 1.
        tap(sedentary.get().enable);
        // Interval wheel index 2 goes out as 90 in byte 2.
        pickTime(sedentary.get(), R.id.sedentary_interval, 2);
        pickTime(sedentary.get(), R.id.sedentary_start, 8);
        pickTime(sedentary.get(), R.id.sedentary_end, 20);
        assertEquals("08:00", sedentary.get().tv_sedentary_start.getText().toString());
        // Start and end are stored in minutes: index 8 gives 480 and index 20 gives 1200.
        assertEquals(8 * 60, userData.getSedentary().getStart());
        assertEquals(20 * 60, userData.getSedentary().getEnd());
        List<byte[]> sent = leave(sedentary);
        assertEquals(1, sent.size());
        // assertArrayEquals pins the command to exactly four bytes, so the window is stored but is
        // not part of this command.
        assertArrayEquals(new byte[]{0x07, 1, 90, 0}, sent.get(0));

        ActivityController<DNDActivity> dnd = open(R.id.tvDoNotDisturb, DNDActivity.class);
        tap(dnd.get().dnd);
        // The window runs over midnight, 22:00 to 07:00, and is kept as picked.
        pickTime(dnd.get(), R.id.dnd_start, 22);
        pickTime(dnd.get(), R.id.dnd_end, 7);
        assertEquals("22:00", dnd.get().start.getText().toString());
        assertEquals("07:00", dnd.get().end.getText().toString());
        assertTrue(userData.getBool(UserData.DND));
        // Unlike the sedentary window, these are stored as whole hours.
        assertEquals(22, userData.getInt(UserData.DND_START));
        assertEquals(7, userData.getInt(UserData.DND_END));
    }

    @Test
    public void raiseToWakeAndVibrationSwitchesAreStoredAndSent() {
        ActivityController<LiftActivity> lift = open(R.id.tvLiftWrist, LiftActivity.class);
        tap(lift.get().findViewById(R.id.lift));
        BandRig.wait(1000);
        assertTrue(userData.getLift());
        // Only the first ten bytes are checked; after the switch is turned on, bytes 2 through 9
        // all read 1.
        assertCommand(lastCommand(), 0xF1, 0x02, 1, 1, 1, 1, 1, 1, 1, 1);

        ActivityController<OtherActivity> other = open(R.id.tvOther, OtherActivity.class);
        tap(other.get().findViewById(R.id.vibrate));
        BandRig.wait(1000);
        // A single tap leaves vibration off.
        assertEquals(false, userData.getVibrate());
        // The vibrate command is exactly two bytes: 0x01, then the new state 0.
        assertArrayEquals(new byte[]{0x01, 0}, lastCommand());
    }

    @Test
    public void findBandAndResetWriteTheirCommandsAndInfoScreensShowTheirText() throws Exception {
        View settings = main.settingFragment.getView();
        // band.written covers every characteristic, so the count below includes both the find and
        // the reset writes.
        int before = band.written.size();
        tap(settings.findViewById(R.id.tvFindBand));
        assertEquals(main.getString(R.string.function_in_progress), ShadowToast.getTextOfLatestToast());
        tap(settings.findViewById(R.id.tvReset));
        // Reset writes only after the confirmation dialog's positive button.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        BandRig.wait(1000);
        // The find tap and the confirmed reset add exactly two writes.
        assertEquals(before + 2, band.written.size());

        PrivacyPolicyActivity privacy = open(R.id.tvPrivacy, PrivacyPolicyActivity.class).get();
        // available() is taken as the whole asset length, and the asset is opened a second time to
        // read it. The screen must show that text decoded with the default charset.
        byte[] text = new byte[main.getAssets().open("privacy_policy.txt").available()];
        main.getAssets().open("privacy_policy.txt").read(text);
        assertEquals(new String(text), ((TextView) privacy.findViewById(R.id.privacy)).getText().toString());
        AbaoutActivity about = open(R.id.tvAbout, AbaoutActivity.class).get();
        assertEquals(main.getString(R.string.app_name) + " 1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
    }

    /** Taps add and returns the add dialog's view, or null when no dialog opened. */
    private static View addDialog(ContactsActivity contacts) {
        // Clearing the latest dialog first keeps a dialog left from an earlier add from being
        // taken for a new one, which is what makes null mean that no dialog opened.
        ShadowAlertDialog.reset();
        tap(contacts.ivAddContact);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The custom view set on the dialog holds the name and number fields.
        return dialog == null ? null : shadowOf(dialog).getView();
    }

    private static void addContact(ContactsActivity contacts, String name, String number) {
        // Expects the dialog to open; addDialog returns null when the add tap is refused.
        View dialog = addDialog(contacts);
        ((EditText) dialog.findViewById(R.id.et_contact_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_contact_number)).setText(number);
        tap(dialog.findViewById(R.id.tv_contact_save));
    }

    private static void deleteContact(ContactsActivity contacts, int position) {
        // A long press opens a confirmation, and the delete goes through only on its positive
        // button.
        row(contacts.rvList, position).performLongClick();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void contactsAreAddedTypedOrPickedDeletedByLongPressAndSent() {
        ContactsActivity contacts = open(R.id.tvPhonePush, ContactsActivity.class).get();
        addContact(contacts, "Ann", "123");
        // 0x1C carries the slot (0), then the name at two bytes per character, low byte first,
        // followed by a zero byte.
        assertCommand(lastCommand(), 0xF1, 0x03, 0x1C, 0, 'A', 0, 'n', 0, 'n', 0, 0);
        // The number is not sent with the name. Only after the band notifies 0xF1 0x03 0x1C does
        // the app write 0x1D with the slot and the digits at one byte each, ending in 0.
        band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF1, 0x03, 0x1C});
        BandRig.wait(100);
        assertCommand(lastCommand(), 0xF1, 0x03, 0x1D, 0, '1', '2', '3', 0);

        MatrixCursor phoneBook = new MatrixCursor(new String[]{"display_name", "data1"});
        phoneBook.addRow(new Object[]{"Bob", "555-12 34"});
        // Every query against com.android.contacts returns this one-row cursor, whatever the URI.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return phoneBook; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // READ_CONTACTS is granted before the pick so the phone book can be read.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        View dialog = addDialog(contacts);
        tap(dialog.findViewById(R.id.iv_pick_contact));
        ShadowActivity.IntentForResult picked = shadowOf(contacts).getNextStartedActivityForResult();
        // 988 is the request code the pick icon starts its picker with.
        assertEquals(988, picked.requestCode);
        shadowOf(contacts).receiveResult(picked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        // The picked number keeps only its digits: "555-12 34" becomes "5551234".
        assertEquals("5551234", ((EditText) dialog.findViewById(R.id.et_contact_number)).getText().toString());
        tap(dialog.findViewById(R.id.tv_contact_save));
        // Bob takes slot 1 because Ann holds slot 0. No acknowledgement follows, so the last write
        // is still the name command.
        assertCommand(lastCommand(), 0xF1, 0x03, 0x1C, 1, 'B', 0, 'o', 0, 'b', 0, 0);

        deleteContact(contacts, 0);
        // Deleting row 0 removes Ann and writes 0x1E with her slot, 0.
        assertCommand(lastCommand(), 0xF1, 0x03, 0x1E, 0, 0);
        List<PhoneBookModel> stored = DataBase.query(PhoneBookModel.class);
        assertEquals(1, stored.size());
        assertEquals("5551234", stored.get(0).getPhoneNumber());
    }

    /**
     * Age is computed from the birthday against today. The second half sends a profile where every
     * field is out of range and checks the values that replace them.
     */
    @Test
    public void profileAgeComesFromTheBirthdayAndOutOfRangeValuesAreClamped() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -30);
        day.add(Calendar.DAY_OF_MONTH, -1);
        // setBirthday takes a 1-based month, hence Calendar.MONTH + 1. Thirty years and one day
        // back, the birthday has passed, so the age is 30.
        userData.setBirthday(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(30, userData.getAge());
        // Two days later the anniversary is tomorrow, so the age drops to 29.
        day.add(Calendar.DAY_OF_MONTH, 2);
        userData.setBirthday(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(29, userData.getAge());

        userData.setBirthday(1900, 1, 1);
        userData.setGender(2);
        userData.setHeight(300);
        userData.setWeight(5);
        userData.setTargetSteps(40000);
        // This broadcast makes the app send the profile command without any screen open.
        main.sendBroadcast(new Intent("com.pelberen.set_userinfo"));
        BandRig.wait(1000);
        // Each bad value is replaced: the 1900 birthday gives age 20, height 300 gives 165, weight
        // 5 gives 55 and steps 40000 give 8000; byte 2 reads 0 for gender 2.
        assertCommand(lastCommand(), 0xF1, 0x01, 0, 20, 165, 55, 0, 0, 8000 & 0xFF, 8000 >> 8);
    }

    @Test
    public void alarmDaysAreBitsSundayToSaturdayAndAtMostThreeAlarmsAreKept() {
        ActivityController<AlarmActivity> screen = open(R.id.tvAlarm, AlarmActivity.class);
        AlarmActivity alarms = screen.get();
        // The three alarms get Sunday, Tuesday and Thursday; Monday, Wednesday, Friday and
        // Saturday; and no days at all.
        int[][] days = {{R.id.tv_sun, R.id.tv_tue, R.id.tv_thu}, {R.id.tv_mon, R.id.tv_wed, R.id.tv_fri, R.id.tv_sat}, {}};
        for (int[] alarmDays : days) {
            tap(alarms.findViewById(R.id.add_btn));
            for (int day : alarmDays) {
                tap(alarms.findViewById(day));
            }
            tap(alarms.findViewById(R.id.btn_alarm_confirm));
        }
        tap(alarms.findViewById(R.id.add_btn));
        // A fourth add is refused with the alarm_max toast, and the count stays 3.
        assertEquals(main.getString(R.string.alarm_max), ShadowToast.getTextOfLatestToast());
        assertEquals(3, userData.getAlarm().size());

        // Tapping row 1 reopens the editor on the second alarm, loaded with its stored minute and
        // days.
        tap(row(alarms.recyclerView, 1));
        NoDivPicker hour = alarms.findViewById(R.id.hour);
        NoDivPicker minute = alarms.findViewById(R.id.minute);
        assertEquals(23, hour.getMaxValue());
        assertEquals(59, minute.getMaxValue());
        assertEquals(userData.getAlarm().get(1).getMinute(), minute.getValue());
        assertTrue(((RepeatTextView) alarms.findViewById(R.id.tv_sat)).checked);
        assertEquals(false, ((RepeatTextView) alarms.findViewById(R.id.tv_sun)).checked);
        // Cancel keeps the alarm as it was; the third alarm is then removed with its row's delete
        // icon.
        tap(alarms.findViewById(R.id.btn_alarm_cancel));
        tap(row(alarms.recyclerView, 2).findViewById(R.id.iv_alarm_delete));
        List<byte[]> sent = leave(screen);
        assertEquals(2, userData.getAlarm().size());
        byte[] command = sent.get(0);
        // Sunday, Tuesday and Thursday are bits 0, 2 and 4, so 1 + 4 + 16 = 0x15 sits at byte 5.
        assertEquals(0x15, command[5]);
        // Monday, Wednesday, Friday and Saturday are bits 1, 3, 5 and 6, so 2 + 8 + 32 + 64 = 0x6A
        // sits at byte 9, four bytes after the first mask.
        assertEquals(0x6A, command[9]);
        // The byte after the last alarm is 0, as byte 6 is in the one-alarm command.
        assertEquals(0, command[10]);
    }

    @Test
    public void pickerOffersStartToBeforeEndAndSelectsTheStoredValue() {
        // Picking 8000 also returns the finished picker, whose wheel is still readable.
        PickerActivity steps = pick(main, R.id.tvSis, 100, 8000);
        String[] values = ((NoDivPicker) steps.findViewById(R.id.picker)).getDisplayedValues();
        assertEquals("5000", values[0]);
        assertEquals("29000", values[values.length - 1]);
        // The wheel runs from 5000 to 29000 in steps of 1000: (29000 - 5000) / 1000 + 1 = 25
        // values.
        assertEquals(25, values.length);
        userData.setTargetSteps(8500);
        tap(main.settingFragment.getView().findViewById(R.id.tvSis));
        PickerActivity offGrid = Robolectric.buildActivity(PickerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // 8500 is not on that grid, so the wheel opens at index 0, which shows 5000.
        assertEquals(0, ((NoDivPicker) offGrid.findViewById(R.id.picker)).getValue());
    }

    @Test
    public void contactsStopAtTwentyRejectDuplicateNumbersAndReuseFreedSlots() {
        // Seeds the table directly with slots 0 to 19 and numbers "10" + i, so contact 5's number
        // is "105".
        for (int i = 0; i < 20; i++) {
            PhoneBookModel contact = new PhoneBookModel();
            contact.setNumberID(i);
            contact.setName("N" + i);
            contact.setPhoneNumber("10" + i);
            contact.save();
        }
        ContactsActivity contacts = open(R.id.tvPhonePush, ContactsActivity.class).get();
        // With twenty contacts the add tap opens no dialog and shows the contacts_max toast.
        assertEquals(null, addDialog(contacts));
        assertEquals(main.getString(R.string.contacts_max), ShadowToast.getTextOfLatestToast());

        deleteContact(contacts, 0);
        assertCommand(lastCommand(), 0xF1, 0x03, 0x1E, 0);
        deleteContact(contacts, 0);
        // The second delete of row 0 frees slot 1, which shows the rows are listed in slot order.
        assertCommand(lastCommand(), 0xF1, 0x03, 0x1E, 1);
        int sent = band.written.size();
        // "105" matches contact 5, so the add is refused with contact_exists.
        addContact(contacts, "Dup", "105");
        assertEquals(main.getString(R.string.contact_exists), ShadowToast.getTextOfLatestToast());
        // A refused add writes nothing to the band.
        assertEquals(sent, band.written.size());
        addContact(contacts, "X", "200");
        // Freed slots are reused lowest first: X takes 0, then Y takes 1.
        assertCommand(lastCommand(), 0xF1, 0x03, 0x1C, 0);
        addContact(contacts, "Y", "201");
        assertCommand(lastCommand(), 0xF1, 0x03, 0x1C, 1);
        assertEquals(20, DataBase.query(PhoneBookModel.class).size());
        // A freshly opened screen lists X in slot 0 first, so deleting its row 0 sends slot 0.
        deleteContact(open(R.id.tvPhonePush, ContactsActivity.class).get(), 0);
        assertCommand(lastCommand(), 0xF1, 0x03, 0x1E, 0);
    }
}
