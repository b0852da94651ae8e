package com.netease.ntunisdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the Google advertising id on a background thread and keeps it for the process.
 */
public final class GaidUtils {
    private static final String TAG = "UniSDK GaidUtils";

    public interface Callback {
        void done(String gaid);
    }

    private static String cachedGaid = "";
    private static boolean looking = false;
    private static final List<Callback> waiting = new ArrayList<Callback>();

    private GaidUtils() {
    }

    /** Starts the lookup unless one is running; the id found replaces the cached one. */
    public static void requestGaid(final Context ctx) {
        // Checked and set under the class lock, so only one lookup thread runs at a time.
        synchronized (GaidUtils.class) {
            if (looking) {
                return;
            }
            looking = true;
        }
        // getAdvertisingIdInfo must not run on the main thread, hence the worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays "" on failure; that "" then replaces any id cached before.
                String gaid = "";
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                    if (info != null && info.getId() != null) {
                        gaid = info.getId();
                    }
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "gaid lookup failed: " + e);
                }
                List<Callback> callbacks;
                synchronized (GaidUtils.class) {
                    cachedGaid = gaid;
                    looking = false;
                    // Copied and cleared under the lock, so each waiting callback runs exactly
                    // once.
                    callbacks = new ArrayList<Callback>(waiting);
                    waiting.clear();
                }
                // Callbacks run on the lookup thread and outside the lock, so a slow callback
                // blocks no caller of getCachedGaid.
                for (Callback callback : callbacks) {
                    callback.done(gaid);
                }
            }
        }, "GaidUtils").start();
    }

    /**
     * Returns the cached id, or "" while none is known; in that case a running lookup calls
     * callback.done when it ends.
     */
    public static synchronized String getCachedGaid(Callback callback) {
        // A callback is queued only while a lookup runs and no id is cached. Otherwise it is never
        // called, and the return value is the answer.
        if (cachedGaid.isEmpty() && looking && callback != null) {
            waiting.add(callback);
        }
        return cachedGaid;
    }
}
