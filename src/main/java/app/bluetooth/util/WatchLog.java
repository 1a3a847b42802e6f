/*
 * Static logging helpers that prefix every tag and send each message either to OtaUtilKt.logFlow
 * or to android.util.Log, depending on useRemoteLog. Every level except verbose then also passes
 * the message to logTime. The flag is a plain static field, read anew on each call.
 */
package app.bluetooth.util;

import android.annotation.SuppressLint;
import android.util.Log;

import app.ota.OtaUtilKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WatchLog {
    /**
     * The locale is read once at class load, so later locale changes don't affect this format.
     */
    @SuppressLint("ConstantLocale")
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault());
    /**
     * When true, every level goes to OtaUtilKt.logFlow instead of android.util.Log, never to both.
     */
    public static boolean useRemoteLog = false;

    /**
     * String concatenation turns a null tag into "watch:null" instead of throwing.
     */
    public static String tag(String tag) {
        // Every tag gets this prefix, so "ble" becomes "watch:ble".
        return "watch" + ":" + tag;
    }

    public static void logTime(String level, String tag, String msg) {
        // Formats the current time with the shared TIME_FORMAT. The result is not kept.
        TIME_FORMAT.format(Calendar.getInstance().getTime());
    }

    /**
     * Debug
     *
     */
    public static void debug(String tag, String msg) {
        // The prefixed tag replaces the parameter, so both sinks and logTime get the same tag.
        tag = tag(tag);
        if (useRemoteLog) {
            // The one-letter level names the same level as the android.util.Log call in the else
            // branch.
            OtaUtilKt.logFlow("d", tag, msg);
        } else {
            Log.d(tag, msg);
        }
        logTime("d", tag, msg);
    }

    /**
     * Error
     *
     */
    public static void error(String tag, String msg) {
        tag = tag(tag);
        if (useRemoteLog) {
            OtaUtilKt.logFlow("e", tag, msg);
        } else {
            Log.e(tag, msg);
        }
        logTime("e", tag, msg);
    }

    /**
     * Information
     *
     */
    public static void info(String tag, String msg) {
        tag = tag(tag);
        if (useRemoteLog) {
            OtaUtilKt.logFlow("i", tag, msg);
        } else {
            Log.i(tag, msg);
        }
        logTime("i", tag, msg);
    }

    /**
     * Verbose
     *
     */
    public static void verbose(String tag, String msg) {
        // Unlike the other levels, verbose does not call logTime.
        tag = tag(tag);
        if (useRemoteLog) {
            OtaUtilKt.logFlow("v", tag, msg);
        } else {
            Log.v(tag, msg);
        }
    }

    /**
     * Warn
     *
     */
    public static void warn(String tag, String msg) {
        // Same routing as the other levels, with "w" matching Log.w.
        tag = tag(tag);
        if (useRemoteLog) {
            OtaUtilKt.logFlow("w", tag, msg);
        } else {
            Log.w(tag, msg);
        }
        logTime("w", tag, msg);
    }

}
