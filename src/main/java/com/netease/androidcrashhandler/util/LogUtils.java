/*
 * Forwards info and warning messages to Android's Log under the caller's tag.
 */
package com.netease.androidcrashhandler.util;

import android.util.Log;

public class LogUtils {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
