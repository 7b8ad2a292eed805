/*
 * Static wrappers over android.util.Log. debug, log and d write at debug level, info at info
 * level, and error and both exception methods at error level. The forms without a tag use the
 * fixed tag.
 */
package com.syvimex.utils;

import android.util.Log;

/**
 * Logging helpers over android.util.Log, all under the tag "Syvimex" unless one is given.
 */
public final class DebugLog {

    private static final String TAG = "Syvimex";

    public static void d(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void logException(Throwable e) {
        // Passing the throwable as the third argument adds its stack trace to the log entry.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void printException(Throwable e) {
        logException(e);
    }
}
