package com.netease.advertSdk.base;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the game's events to the ad-attribution networks. A network whose class in this app has
 * been loaded by initClass gets each event through that class's static handleCustomEvent; events
 * for the other networks are only recorded.
 */
public class AdvertMgr {
    private static final String TAG = "AdvertMgr";
    /** Network name, as in ad_channel, to the class that sends its events. */
    private static final Map<String, String> NETWORK_CLASSES =
            Collections.singletonMap("firebase", "com.netease.advertSdk.SdkFirebase");
    private static final AdvertMgr inst = new AdvertMgr();

    private final Map<String, String> props = new HashMap<String, String>();
    private final Map<String, Class<?>> loadedClasses = new HashMap<String, Class<?>>();
    private final List<String> recordedEvents = new ArrayList<String>();
    private Context ctx;
    /** Read by reflection from SdkFirebaseAnalytics, which waits for it before calling initClass. */
    private volatile boolean hasInit = false;

    public static AdvertMgr getInst() {
        return inst;
    }

    public synchronized void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public synchronized String getPropStr(String key) {
        return props.get(key);
    }

    public void init(Context context) {
        ctx = context;
        // Set after ctx. A thread that reads hasInit as true through this volatile also sees ctx.
        hasInit = true;
        UniSdkUtils.i(TAG, "init, props: " + props);
    }

    /** Loads a network's class and runs its static init(Context); called by reflection. */
    private void initClass(String className) throws Exception {
        // The class is recorded only after its init returns. If init throws, events for that
        // network keep being recorded and are not sent.
        Class<?> clz = Class.forName(className);
        clz.getMethod("init", Context.class).invoke(null, ctx);
        synchronized (this) {
            loadedClasses.put(className, clz);
        }
        UniSdkUtils.i(TAG, "initClass: " + className);
    }

    /** extra is not used by any network here. */
    public void trackEvent(String eventName, String channel, String jsonParams, Object extra) {
        // A channel not in NETWORK_CLASSES gets a null className, so its events are always
        // recorded.
        String className = NETWORK_CLASSES.get(channel);
        Class<?> clz;
        // The lookup and the recording share one lock, so each event is either sent or recorded.
        // The reflective send runs outside the lock.
        synchronized (this) {
            clz = className == null ? null : loadedClasses.get(className);
            if (clz == null) {
                recordedEvents.add(channel + " " + eventName + " " + jsonParams);
            }
        }
        if (clz == null) {
            UniSdkUtils.i(TAG, "no sender for [" + channel + "], recorded: " + eventName);
            return;
        }
        try {
            // If the send throws, the event is only logged and is not added to the recorded list.
            clz.getMethod("handleCustomEvent", String.class, String.class).invoke(null, eventName, jsonParams);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "trackEvent " + channel + " failed: " + e);
        }
    }

    /** The events that no network class sent, as "channel eventName params", oldest first. */
    public synchronized List<String> getRecordedEvents() {
        // A copy, so callers can iterate it while trackEvent keeps adding.
        return new ArrayList<String>(recordedEvents);
    }
}
