package com.netease.ntunisdk.base;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the app's SDK instances: the login channel, which the game drives through getInst(), and
 * the other channels of this app, registered with it as children.
 */
public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    private static final String BASE_VERSION = "1.0.0";
    /**
     * Its instance becomes getInst(); the classes below are created as its children.
     */
    private static final String LOGIN_CHANNEL = "com.netease.ntunisdk.SdkGoogleX";
    private static final String[] CHILD_CHANNELS = {
            "com.netease.ntunisdk.SdkGoogleplay",
            "com.netease.ntunisdk.SdkNGAdvert",
            "com.netease.ntunisdk.SdkFirebaseAnalytics",
            "com.netease.ntunisdk.Sdkgmbridge"};

    /**
     * Null until init runs; calling init again replaces it.
     */
    private static GamerInterface inst;

    public static GamerInterface getInst() {
        return inst;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }

    public static void init(Context ctx) {
        SdkBase login = create(LOGIN_CHANNEL, ctx);
        // Assigned before the children are created, so their constructors already see the login
        // instance through getInst.
        inst = login;
        Map<String, SdkBase> children = new LinkedHashMap<String, SdkBase>();
        for (String className : CHILD_CHANNELS) {
            SdkBase child = create(className, ctx);
            if (child != null) {
                // Keyed by each child's channel name in CHILD_CHANNELS order. A duplicate name
                // replaces the earlier instance but keeps its position.
                children.put(child.getChannel(), child);
            }
        }
        // Runs only after every child exists, so the merge sees the complete set.
        login.mergeSdkInstMap(children);
    }

    // A channel whose class is not part of this build is skipped
    private static SdkBase create(String className, Context ctx) {
        try {
            // Each channel class needs a public constructor taking a Context; getConstructor finds
            // no other.
            Constructor<?> constructor = Class.forName(className).getConstructor(Context.class);
            return (SdkBase) constructor.newInstance(ctx);
        } catch (ClassNotFoundException e) {
            UniSdkUtils.i(TAG, "channel not in this build: " + className);
            return null;
        } catch (Exception e) {
            // Any failure other than a missing class aborts init, such as a missing constructor, a
            // throwing constructor or a non-SdkBase class.
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
