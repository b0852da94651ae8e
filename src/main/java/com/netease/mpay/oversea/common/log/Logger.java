/*
 * Static wrappers over android.util.Log that write everything under the one tag mpay_oversea at
 * debug, info, warning or error level; the Throwable variants log the full stack trace.
 */
package com.netease.mpay.oversea.common.log;

import android.util.Log;

/**
 * Log output of the login SDK.
 */
public class Logger {
    private static final String TAG = "mpay_oversea";

    /**
     * String.valueOf turns a null message into the text "null" instead of throwing.
     */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * The caller's tag is put at the front of the message text; the Android tag is still
     * mpay_oversea.
     */
    public static void log(String tag, Object msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void log(Throwable e) {
        Log.d(TAG, Log.getStackTraceString(e));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logError(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void logException(Throwable e) {
        Log.w(TAG, Log.getStackTraceString(e));
    }
}
