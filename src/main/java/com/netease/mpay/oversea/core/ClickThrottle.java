/*
 * Rejects a repeat entry into the same named action within 2000 ms of the last accepted entry,
 * using one process-wide instance and a map from each name to an elapsedRealtime timestamp.
 * isCallerThrottled keys on the calling method's name, and clearAll empties the map.
 */
package com.netease.mpay.oversea.core;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.log.Logger;

import java.util.HashMap;

public class ClickThrottle {

    public synchronized boolean isTooFrequent(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        Long lastEntryTime = lastEntryTimes.get(name);
        // A rejected call does not refresh the timestamp. Example: entries at 0, 1500 and 2100 ms
        // are accepted, rejected (1500 < 2000) and accepted (2100 since the stored 0).
        if (lastEntryTime != null && SystemClock.elapsedRealtime() - lastEntryTime < 2000) {
            Logger.log("Enter " + name + " too frequent");
            return true;
        }

        lastEntryTimes.put(name, SystemClock.elapsedRealtime());
        Logger.log("Lock " + name + ",lock size:" + lastEntryTimes.size());
        return false;
    }

    public synchronized void clear() {
        if (lastEntryTimes != null) {
            lastEntryTimes.clear();
        } else {
            lastEntryTimes = new HashMap<>();
        }
    }

    private HashMap<String, Long> lastEntryTimes = new HashMap<>();

    // Throttles by the name of the method that called this one
    public static boolean isCallerThrottled() {
        String method = null;
        try {
            StackTraceElement[] traces = new Exception().getStackTrace();
            // Index 0 is this method, where the Exception was built, so index 1 is its caller.
            // Same-named methods in different classes share one slot, and a failed lookup leaves
            // the name null, which is never throttled.
            StackTraceElement element = traces[1];
            method = element.getMethodName();
        } catch (Throwable ex) {
        }
        return getInstance().isTooFrequent(method);
    }

    public static void clearAll() {
        getInstance().clear();
    }

    private static ClickThrottle instance;

    private ClickThrottle() {
    }

    private static synchronized ClickThrottle getInstance() {
        if (instance == null) {
            instance = new ClickThrottle();
        }
        return instance;
    }
}
