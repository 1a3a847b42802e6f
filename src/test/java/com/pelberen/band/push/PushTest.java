/*
 * Tests how notifications, calls and SMS reach the band under Robolectric. Each source (the
 * AppPush notification listener, phone-state broadcasts, SMS_RECEIVED broadcasts) is checked
 * against a UserData switch. It then goes out as a com.pelberen.* broadcast, and finally as
 * 20-byte F2 packets written to the display characteristic. The debounce timestamps are static
 * fields shared by every test, so setUp zeroes them. Helpers read the written packets back and
 * rebuild the text, checking category, sequence and length along the way.
 */
package com.pelberen.band.push;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;

import com.pelberen.band.BandRig;
import com.pelberen.band.R;
import com.pelberen.band.data.UserData;
import com.pelberen.band.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.band.gatt.GattUuids;
import standin.StandInBand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push package is instrumented so that its debounce windows read the looper's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelberen.band.push")
public class PushTest {

    /** SMS-DELIVER from +5551234 (international), UCS-2 body "Hi". */
    private static final byte[] SMS_PDU = {0, 0x04, 0x07, (byte) 0x91, 0x55, 0x15, 0x32, (byte) 0xF4, 0, 0x08,
            0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00, 4, 0, 'H', 0, 'i'};
    /** The same sender's "Hi Ann" in two parts, each with a concatenation header (reference 42, part n of 2). */
    private static final byte[][] LONG_SMS = {
            {0, 0x44, 0x07, (byte) 0x91, 0x55, 0x15, 0x32, (byte) 0xF4, 0, 0x08,
                    0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00, 10, 5, 0, 3, 42, 2, 1, 0, 'H', 0, 'i'},
            {0, 0x44, 0x07, (byte) 0x91, 0x55, 0x15, 0x32, (byte) 0xF4, 0, 0x08,
                    0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00, 14, 5, 0, 3, 42, 2, 2, 0, ' ', 0, 'A', 0, 'n', 0, 'n'}};

    /**
     * A fresh rig per test, built in setUp before anything touches the band or the application.
     */
    private BandRig rig;

    @Before
    public void setUp() {
        rig = new BandRig();
        // Without these resets, a timestamp left by an earlier test could put this test's first
        // event inside a debounce window, and it would be dropped.
        AppPush.lastPostedTime = 0;
        PhonePush.lastIncomingTime = PhonePush.lastOffhookTime = PhonePush.lastIdleTime = 0;
    }

    /** Connects the stand-in band and lets it end its history sync (time unset, then the summary), so the link is idle. */
    private StandInBand idleBand() {
        StandInBand band = rig.connect(BandRig.BAND_INFO);
        // The waits between notifications let the app handle each frame before the next one
        // arrives.
        band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF4, 1, 0, 0, 0, 0, 0, 0});
        BandRig.wait(1000);
        band.notify(GattUuids.notifyCharacteristic, new byte[]{(byte) 0xF4, 3, 1, 0, 0, 100, 0, 25, 1, 1, 0, 0, 0});
        BandRig.wait(1000);
        // Cleared after the sync, so later assertions count only push writes.
        band.written.clear();
        band.writtenTo.clear();
        return band;
    }

    /** The push packets written since the band was idle: each {@code F2 cat len seq} + 16 bytes UTF-16LE. */
    private static List<byte[]> pushPackets(StandInBand band) {
        List<byte[]> packets = new ArrayList<>();
        for (byte[] value : band.writtenTo(GattUuids.displayCharacteristic)) {
            // Only full 20-byte F2 frames are kept; the short F2 03 00 frame that ends a call is
            // left out.
            if (value.length == 20 && value[0] == (byte) 0xF2) {
                packets.add(value);
            }
        }
        return packets;
    }

    /** The text the packets carry, cut to the length in their header. */
    private static String text(List<byte[]> packets) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < packets.size(); i++) {
            // Within one push the sequence byte counts from 0, so a list must start at the push's
            // first packet.
            assertEquals("sequence", i, packets.get(i)[3]);
            // 16 bytes of UTF-16LE hold 8 characters per packet.
            text.append(new String(packets.get(i), 4, 16, StandardCharsets.UTF_16LE));
        }
        // The length byte of the first packet counts characters. For example, "Ann: See you at
        // eight tonight" has 29, filling 4 packets (32 slots); the last 3 slots are padding and
        // are cut off.
        return text.substring(0, packets.get(0)[2]);
    }

    private void post(AppPush listener, String pkg, String title, String body) {
        // The builder needs a channel id; "c" is enough for it.
        Notification notification = new Notification.Builder(rig.app, "c").setContentTitle(title).setContentText(body).build();
        // Delivered straight to the listener instance, so the text comes only from the title and
        // content set above.
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    private void phoneState(String state, String number) {
        rig.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Gives the receivers time to handle the broadcast and to write to the band.
        BandRig.wait(500);
    }

    @Test
    public void appPushScreenStoresSwitchesAndAsksForAccess() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvAppPush).performClick();
        // Builds the screen from the intent that the Settings row started.
        AppPushActivity screen = Robolectric.buildActivity(AppPushActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        screen.sc_wechat.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click gate open again before the next click.
        BandRig.wait(10);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());
        // Turning on an app switch sends the user to notification-listener settings with request
        // code 113.
        assertEquals(113, settings.requestCode);
        // Lists AppPush as an enabled listener, so that on return the screen finds access granted
        // and keeps the switch on.
        Settings.Secure.putString(screen.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(screen, AppPush.class).flattenToString());
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(screen.sc_wechat.isChecked());
        assertTrue(UserData.getInstance().getBool("wechat"));

        screen.sc_call.performClick();
        // The call switch stays off until the phone permissions have been requested and granted;
        // 110 is that request's code.
        assertFalse("the call switch waits for the phone permissions", screen.sc_call.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BandRig.wait(10);
        assertEquals(110, shadow.getLastRequestedPermission().requestCode);
        assertFalse(UserData.getInstance().getBool("call"));

        screen.sc_sms.performClick();
        // The SMS switch is stored as on while its dialog is still showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(UserData.getInstance().getBool("sms"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BandRig.wait(10);
        assertFalse("Cancel turns the SMS switch off", screen.sc_sms.isChecked());
        assertFalse(UserData.getInstance().getBool("sms"));
    }

    @Test
    public void notificationOfSelectedAppReachesBandAsPushPackets() {
        StandInBand band = idleBand();
        UserData.getInstance().setValue("wechat", true);
        // A listener service created by Robolectric; posts are passed to it by post().
        AppPush listener = Robolectric.buildService(AppPush.class).create().get();

        post(listener, "com.tencent.mm", "Ann", "See you at eight tonight");
        BandRig.wait(1000);
        List<byte[]> packets = pushPackets(band);
        assertEquals(4, packets.size());
        // Notifications from this package use category 17.
        assertEquals(17, packets.get(0)[1]);
        assertEquals("Ann: See you at eight tonight", text(packets));

        // A package with no switch on sends nothing, so the packet count stays at 4. The 1000 ms
        // wait keeps it out of the debounce window.
        post(listener, "com.whatsapp", "Bob", "not selected");
        BandRig.wait(1000);
        assertEquals(4, pushPackets(band).size());
    }

    @Test
    public void ringingCallReachesBandWithTheNumberAndIdleEndsIt() {
        StandInBand band = idleBand();
        UserData.getInstance().setValue("call", true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        List<byte[]> packets = pushPackets(band);
        // Category 3 is the call, and with no contact provider the text is the bare number.
        assertEquals(3, packets.get(0)[1]);
        assertEquals("5551234", text(packets));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        List<byte[]> written = band.writtenTo(GattUuids.displayCharacteristic);
        // Going idle writes the short F2 03 00 frame as the last display write, which pushPackets
        // skips.
        assertArrayEquals(new byte[]{(byte) 0xF2, 3, 0}, written.get(written.size() - 1));
    }

    @Test
    public void smsReachesBandWhenTheSwitchIsOn() {
        StandInBand band = idleBand();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{SMS_PDU});
        rig.app.sendBroadcast(sms);
        BandRig.wait(500);
        // With the SMS switch off, nothing is written.
        assertEquals(0, pushPackets(band).size());

        UserData.getInstance().setValue("sms", true);
        rig.app.sendBroadcast(sms);
        BandRig.wait(500);
        List<byte[]> packets = pushPackets(band);
        assertEquals(16, packets.get(0)[1]);
        // Category 16 is SMS; the text is the sender and the body joined by ": ".
        assertEquals("+5551234: Hi", text(packets));
    }

    @Test
    public void longSmsInSeveralPdusReachesBandWhole() {
        StandInBand band = idleBand();
        UserData.getInstance().setValue("sms", true);
        rig.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{LONG_SMS[0], LONG_SMS[1]}));
        BandRig.wait(500);
        // The two parts are joined in order into one push.
        assertEquals("+5551234: Hi Ann", text(pushPackets(band)));
    }

    private List<Object> sent(String action, String extra) {
        List<Object> values = new ArrayList<>();
        for (Intent intent : shadowOf(rig.app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                // A broadcast without extras adds null, so list sizes still count every broadcast
                // of the action.
                values.add(intent.getExtras() == null ? null : intent.getExtras().get(extra));
            }
        }
        return values;
    }

    @Test
    public void appPushMatchesPackagesBySubstringAndDropsPostsWithin200ms() {
        // Moves the looper clock well past the zeroed lastPostedTime, so the first post is not
        // taken as falling within 200 ms.
        BandRig.wait(1000);
        UserData.getInstance().setValue("facebook", true);
        UserData.getInstance().setValue("whatsapp", true);
        AppPush listener = Robolectric.buildService(AppPush.class).create().get();
        post(listener, "com.facebook.orca", "A", "1");
        BandRig.wait(100);
        post(listener, "com.whatsapp", "B", "2");
        BandRig.wait(200);
        post(listener, "com.tencent.mm", "C", "3");
        BandRig.wait(300);
        post(listener, "com.whatsapp.w4b", "D", "4");
        // Only the first and last posts are sent. B comes 100 ms after A; C's package is not among
        // the switches set here; D at 600 ms matches "whatsapp" as a substring of
        // com.whatsapp.w4b.
        assertEquals(Arrays.asList(3, 5), sent("com.pelberen.app_push", "app_cmd"));
        // The pushed text is the title and body joined by ": ".
        assertEquals("D: 4", sent("com.pelberen.app_push", "push_context").get(1));
    }

    @Test
    public void phoneStatesPassOnlyWithTheCallSwitchAndTwoSecondsApart() {
        BandRig.wait(3000);
        // This ring comes before the call switch is on, so it is not passed on.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        UserData.getInstance().setValue("call", true);
        // Each state arrives three times, 1500 ms apart. Rings at 0, 1.5 and 3 s: the second falls
        // within 2 s of the first one sent, the third does not, so 2 are sent. Off-hook at 4.5, 6
        // and 7.5 s: each repeat falls within 2 s of the one before it, so only 1 is sent.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            for (int i = 0; i < 3; i++) {
                phoneState(state, "5551234");
                BandRig.wait(1000);
            }
        }
        // a ring counts from the last one sent; off-hook from the last one seen
        assertEquals(2, sent("com.pelberen.home_incoming", "phone_number").size());
        assertEquals(1, sent("com.pelberen.phone_offhook", "").size());
    }

    @Test
    public void pushTextIsCutAt48CharactersAndSentEightPerPacketUnderItsCategory() {
        StandInBand band = idleBand();
        String text = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int cmd = 1; cmd <= 7; cmd++) {
            // Commands 1 to 6 carry one character each; command 7 carries 62 characters.
            rig.app.sendBroadcast(new Intent("com.pelberen.app_push").putExtra("app_cmd", cmd).putExtra("push_context", cmd < 7 ? "m" : text));
            BandRig.wait(1000);
        }
        List<byte[]> packets = pushPackets(band);
        // Six one-packet pushes, plus 48 characters at 8 per packet, make 6 more: 12 in all.
        assertEquals(12, packets.size());
        for (int i = 0; i < packets.size(); i++) {
            // The category is 16 plus the command, so command 1 is 17 and every packet of command
            // 7 is 23.
            assertEquals(17 + Math.min(i, 6), packets.get(i)[1]);
        }
        assertEquals(text.substring(0, 48), text(packets.subList(6, 12)));
    }

    @Test
    public void aPushOrCallArrivingWhileAPushIsWrittenFollowsIt() {
        StandInBand band = idleBand();
        UserData.getInstance().setValue("call", true);
        String text = "0123456789abcdefghijklmnopqrstuvwxyz";
        Intent push = new Intent("com.pelberen.app_push").putExtra("app_cmd", 1).putExtra("push_context", text);
        rig.app.sendBroadcast(push);
        // Sent right behind the first push, while its packets are still being written.
        rig.app.sendBroadcast(new Intent("com.pelberen.app_push").putExtra("app_cmd", 2).putExtra("push_context", "second"));
        BandRig.wait(1000);
        List<byte[]> packets = pushPackets(band);
        assertEquals(6, packets.size());
        // 36 characters fill 5 packets, and the second push starts only after them.
        assertEquals(text, text(packets.subList(0, 5)));
        // Category 18 is command 2.
        assertEquals(18, packets.get(5)[1]);
        assertEquals("second", text(packets.subList(5, 6)));

        band.written.clear();
        band.writtenTo.clear();
        rig.app.sendBroadcast(push);
        // A ring that arrives during a push is queued after it, in the same way as a second push.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        packets = pushPackets(band);
        assertEquals(6, packets.size());
        assertEquals(text, text(packets.subList(0, 5)));
        assertEquals(3, packets.get(5)[1]);
        assertEquals("5551234", text(packets.subList(5, 6)));
    }

    @Test
    public void anIncomingCallWithoutANumberSendsNothing() {
        StandInBand band = idleBand();
        // The incoming broadcast carries no phone_number extra.
        rig.app.sendBroadcast(new Intent("com.pelberen.home_incoming"));
        BandRig.wait(500);
        assertEquals(0, pushPackets(band).size());
    }

    /** The phone's contacts, holding one: Ann, 555 1234. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns hold the display name and the number, under the names of
            // ContactsContract's data columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1"});
            cursor.addRow(new Object[]{"Ann", "555 1234"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void callsAndSmsFromAKnownNumberCarryTheContactName() {
        // Registered under the contacts authority, so the app's lookups reach this provider;
        // READ_CONTACTS must also be granted.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(rig.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        StandInBand band = idleBand();
        UserData.getInstance().setValue("call", true);
        UserData.getInstance().setValue("sms", true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // When a contact matches, the name replaces the number.
        assertEquals("Ann", text(pushPackets(band)));

        band.written.clear();
        band.writtenTo.clear();
        rig.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{SMS_PDU}));
        BandRig.wait(500);
        // For SMS the name replaces the sender before ": ".
        assertEquals("Ann: Hi", text(pushPackets(band)));
    }
}
