/*
 * Receives phone state broadcasts and, while the "call" setting is on, turns them into app
 * broadcasts. A ringing state with a caller number becomes "com.pelberen.home_incoming" carrying
 * the number, sent only to this app's package. Off-hook and idle states become
 * "com.pelberen.phone_offhook" and "com.pelberen.phone_idle". Static timestamps suppress repeats
 * that come within 2000 ms.
 */
package com.pelberen.band.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelberen.band.data.UserData;

public class PhonePush extends BroadcastReceiver {

    public static final String TAG = PhonePush.class.getSimpleName();

    /**
     * Static, so the repeat filters hold across receiver instances.
     */
    public static long lastIncomingTime = 0;
    public static long lastOffhookTime = 0;
    public static long lastIdleTime = 0;

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive() : " + action);
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            if (!UserData.getInstance().getBool("call", false)) {
                return;
            }
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            if (state == null)
                return;

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                Log.i(TAG, "EXTRA_STATE_RINGING");
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // The incoming time is updated only when a broadcast is sent: after a send at 0, a
                // ring at 1500 is dropped and one at 2500 is sent.
                if ((System.currentTimeMillis() - lastIncomingTime > 2000) && number != null) {
                    Intent incoming = new Intent("com.pelberen.home_incoming");
                    incoming.setPackage(context.getPackageName());
                    incoming.putExtra("phone_number", number);
                    context.sendBroadcast(incoming);
                    lastIncomingTime = System.currentTimeMillis();
                } else {
                    Log.e(TAG, number == null ? "number is null" : "BROAD_INCOMING_TIME is busy");
                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                Log.i(TAG, "EXTRA_STATE_OFFHOOK");
                if (System.currentTimeMillis() - lastOffhookTime > 2000) {
                    context.sendBroadcast(new Intent("com.pelberen.phone_offhook"));
                }
                // Unlike the incoming case, the time is updated on every off-hook event, so a
                // steady series within 2000 ms keeps suppressing: with no earlier event, events at
                // 0, 1500 and 3000 send only at 0. Idle works the same way.
                lastOffhookTime = System.currentTimeMillis();
            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                Log.i(TAG, "EXTRA_STATE_IDLE");
                if (System.currentTimeMillis() - lastIdleTime > 2000) {
                    context.sendBroadcast(new Intent("com.pelberen.phone_idle"));
                }
                lastIdleTime = System.currentTimeMillis();
            }
        }
    }

}
