/*
 * Static wrappers that pass the tag, message and any throwable unchanged to android.util.Log at
 * debug, warning or error level. The private constructor prevents instances.
 */
package nl.renrivan.ysis.android.util;

import android.util.Log;

/**
 * The app's logging, handed on to android.util.Log.
 */
public final class RenrivanLog {

    private RenrivanLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
