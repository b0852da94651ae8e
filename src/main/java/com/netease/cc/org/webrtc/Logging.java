package com.netease.cc.org.webrtc;

import android.util.Log;

/**
 * Log calls of the voice engine's Java side.
 */
public class Logging {
    /**
     * Each passes straight to android.util.Log at the same level, with the tag unchanged.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
