/*
 * Handles the SMS received broadcast. When the "sms" setting is on, it builds one intent, parses
 * every PDU in the "pdus" extra and resolves the sender to a contact display name if READ_CONTACTS
 * is granted. It sends that intent once, after the loop. A missing extras bundle still yields a
 * broadcast, marked with sms_context false and carrying no text.
 */
package com.pelberen.band.push;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.pelberen.band.ProfitApp;
import com.pelberen.band.data.UserData;

/**
 * Forwards received SMS as a "com.pelberen.sms" broadcast to this app while the "sms" setting is on.
 */
public class SMSPush extends BroadcastReceiver {

    public static final String TAG = SMSPush.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive() - " + action);
        if (action.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            if (!UserData.getInstance().getBool("sms", false))
                return;
            Intent broadCastIntent = new Intent("com.pelberen.sms");
            broadCastIntent.setPackage(context.getPackageName());
            final Bundle bundle = intent.getExtras();
            if (bundle == null) {
                broadCastIntent.putExtra("sms_context", false);
                Log.i(TAG, "bundle == null");
            } else {
                broadCastIntent.putExtra("sms_context", true);
                final Object[] pdus = (Object[]) bundle.get("pdus");
                final SmsMessage[] msg = new SmsMessage[pdus.length];
                Log.i(TAG, "pdus.length = " + pdus.length);
                // The PDUs are the parts of one message: their bodies are joined, and the single
                // broadcast carries the sender, ": " and the whole body.
                String body = "";
                for (int i = 0; i < pdus.length; i++) {
                    // Each entry is parsed as raw PDU bytes, and the body grows with every part:
                    // after parts "Hel" and "lo" it reads "Hello".
                    msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    body += msg[i].getMessageBody();
                    String senderAddress = msg[i].getOriginatingAddress();
                    // The originating address is the fallback label, kept when the lookup is
                    // skipped, finds no row or fails.
                    String contactName = senderAddress;
                    // PhoneLookup's filter URI matches the encoded address against contact phone
                    // numbers, and only the display name column is requested.
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(senderAddress));
                    String[] projection = new String[]{
                            ContactsContract.Contacts.DISPLAY_NAME,
                    };
                    Cursor cursor = null;
                    try {
                        // Only the first row's name is taken. Any exception from the query is
                        // printed and swallowed, so the label stays the address, and the finally
                        // block closes any cursor that was opened.
                        if (ProfitApp.instance.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            cursor = ProfitApp.instance.getContentResolver().query(uri, projection, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                contactName = cursor.getString(0);
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                    // The extra is overwritten on each pass, so the sent value pairs the last
                    // part's sender label with the full body, for example "+100: Hello" when no
                    // contact matches.
                    broadCastIntent.putExtra("push_sms_context", contactName + ": " + body);
                }
            }
            context.sendBroadcast(broadCastIntent);
        }
    }

}
