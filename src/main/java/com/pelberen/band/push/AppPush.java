/*
 * Listens for notifications posted on the device and turns those from chosen messaging apps into
 * "com.pelberen.app_push" broadcasts for this app's own package. onNotificationPosted throttles
 * incoming posts, drops any that lack a Notification or extras, builds a text from the title and
 * body extras and passes it to dispatchPush. dispatchPush maps the posting package to an app_cmd
 * value and sends only when the matching UserData setting is on. The remaining callbacks mostly
 * log.
 */
package com.pelberen.band.push;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.pelberen.band.data.UserData;

public class AppPush extends NotificationListenerService {

    public static final String TAG = AppPush.class.getSimpleName();

    /**
     * Time in milliseconds of the last post that passed the throttle; being static, it is shared
     * by every instance of the service.
     */
    public static long lastPostedTime = 0;

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "onTaskRemoved()");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onListenerConnected() {
        Log.i(TAG, "onListenerConnected()");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        long currentTime = System.currentTimeMillis();
        // A post arriving under 200 ms after the last accepted one is dropped: after an accepted
        // post at 1000, one at 1150 is ignored and one at 1200 goes on. The time is stored before
        // the null checks, so even a null or empty post starts a new window.
        if (currentTime - lastPostedTime < 200) {
            return;
        }
        lastPostedTime = currentTime;
        if (sbn == null) {
            Log.i(TAG, "sbn == null");
            return;
        }
        Log.i(TAG, "sbn.getId() = " + sbn.getId());
        Log.i(TAG, "onNotificationPosted() - " + sbn.getPackageName());

        // A missing Notification or extras is only logged here, but the dereference on the next
        // check then throws NullPointerException, which ends the call; a missing title or text
        // just logs and processing continues.
        try {
            if (sbn.getNotification() == null) {
                Log.i(TAG, "sbn.getNotification() == null");
            }
            if (sbn.getNotification().extras == null) {
                Log.i(TAG, "sbn.getNotification().extras == null");
            }
            if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) == null) {
                Log.i(TAG, "sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) == null");
            }
            if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) == null) {
                Log.i(TAG, "sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) == null");
            }
        } catch (NullPointerException ignored) {
            return;
        }
        String pkgName = sbn.getPackageName();
        String message = "";
        String title = "";
        boolean noMessage = true;
        boolean noTitle = true;
        if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
            message = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            noMessage = false;
        }
        if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
            title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            noTitle = false;
        }
        // With a title the text is "title: message", which becomes "title: " when the body is
        // empty; with only a body, the body alone is sent; with neither, nothing is dispatched.
        if (!noTitle) { // push title: message
            dispatchPush(pkgName, title + ": " + message);
        } else if (!noMessage) { // push message
            dispatchPush(pkgName, message);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }
        Log.i(TAG, "onNotificationRemoved() - " + sbn.getPackageName());
    }

    /**
     * Puts the text in "push_context" and sets "has_context", then tests the package against each
     * app family in order; the first test whose package check and UserData setting both pass sets
     * app_cmd, and if none passes the intent is never sent.
     */
    public final void dispatchPush(String pkg, String msg) {
        UserData userData = UserData.getInstance();
        Intent broadcastIntent = new Intent("com.pelberen.app_push");
        broadcastIntent.setPackage(getPackageName());
        boolean canPush = true;
        broadcastIntent.putExtra("has_context", true);
        broadcastIntent.putExtra("push_context", msg);
        // Matching uses contains, so any package name holding one of these strings counts. A
        // package whose family setting is off falls through to the later tests.
        if ((pkg.contains("com.facebook.katana") || pkg.contains("com.facebook.lite") || pkg.contains("com.facebook.orca") || pkg.contains("com.facebook.mlite"))
                && userData.getBool("facebook")) {
            broadcastIntent.putExtra("app_cmd", 3);
        } else if (pkg.contains("com.tencent.mm") && userData.getBool("wechat")) {
            broadcastIntent.putExtra("app_cmd", 1);
        } else if ((pkg.contains("com.tencent.mobileqq") || pkg.contains("com.tencent.minihd.qq")
                || pkg.contains("com.tencent.mobileqqi") || pkg.contains("com.tencent.qqlite"))
                && userData.getBool("qq")) {
            broadcastIntent.putExtra("app_cmd", 2);
        } else if (pkg.contains("jp.naver.line.android") && userData.getBool("line")) {
            broadcastIntent.putExtra("app_cmd", 7);
        } else if (pkg.contains("com.whatsapp") && userData.getBool("whatsapp")) {
            broadcastIntent.putExtra("app_cmd", 5);
        } else if (pkg.contains("com.twitter.android") && userData.getBool("twitter")) {
            broadcastIntent.putExtra("app_cmd", 4);
        } else if (pkg.contains("com.instagram.android") && userData.getBool("instagram")) {
            broadcastIntent.putExtra("app_cmd", 6);
        } else {
            canPush = false;
        }
        if (canPush) {
            sendBroadcast(broadcastIntent);
        }
    }

}
