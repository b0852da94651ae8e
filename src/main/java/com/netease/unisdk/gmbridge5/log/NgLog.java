package com.netease.unisdk.gmbridge5.log;

import android.util.Log;

/**
 * The bridge's log: debug lines only when debug is on; warnings and errors always.
 */
public class NgLog {

    /**
     * Off until setDebug(true).
     */
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg, Object... args) {
        if (sDebug) {
            // Formatting only with args, so a message holding a literal '%' logs unchanged when
            // none are passed.
            Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
