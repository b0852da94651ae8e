/*
 * Forwards named custom events to Firebase Analytics, converting a JSON parameter string into a
 * Bundle. init stores the context and gets the analytics instance. handleCustomEvent gets it again
 * from the stored context if it is missing, and drops the event with an error log when params is
 * not JSON.
 */
package com.netease.advertSdk;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.advertSdk.base.JsonUtils;

public class SdkFirebase {
    private static final String TAG = "AdvertFirebase";
    private static Context ctx = null;
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    public static void init(Context context) {
        ctx = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    }

    public static void handleCustomEvent(String eventName, String params) {
        Log.d(TAG, "handleCustomEvent");
        if (mFirebaseAnalytics == null) {
            Log.e(TAG, "mFirebaseAnalytics is null, reinit");
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        }
        if (JsonUtils.isJson(params)) {
            mFirebaseAnalytics.logEvent(eventName, JsonUtils.jsonStringToBundle(params));
        } else {
            Log.e(TAG, "params is not jsonStr");
        }
    }
}
