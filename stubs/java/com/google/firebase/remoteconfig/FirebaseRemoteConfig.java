// Stand-in for Firebase Remote Config (FirebaseRemoteConfig) in this project. The Remote Config server is
// played by this class: a test or the example sets the values it holds (or makes its fetches fail);
// fetchAndActivate copies them into the active config, which getAll and the getters read.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private static Map<String, String> sServerValues = new HashMap<String, String>();
    private static String sFetchFailure;

    private Map<String, String> mActive = new HashMap<String, String>();
    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private String mLastFetchStatus = "no fetch yet";
    private long mLastFetchMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** The values the server holds for this app from now on. */
    public static synchronized void setServerValues(Map<String, String> values) {
        sServerValues = new HashMap<String, String>(values);
    }

    /** Each later fetch fails with this reason; null lets fetches reach the server again. */
    public static synchronized void setFetchFailure(String reason) {
        sFetchFailure = reason;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return Tasks.forResult(null);
    }

    /** Completes with true when the fetched values changed the active config. */
    public Task<Boolean> fetchAndActivate() {
        synchronized (FirebaseRemoteConfig.class) {
            // Every call fetches; the minimum fetch interval is not applied, unlike Firebase.
            mLastFetchMillis = System.currentTimeMillis();
            if (sFetchFailure != null) {
                mLastFetchStatus = "failure: " + sFetchFailure;
                return Tasks.forException(new Exception("fetch failed: " + sFetchFailure));
            }
            boolean changed = !sServerValues.equals(mActive);
            mActive = new HashMap<String, String>(sServerValues);
            mLastFetchStatus = "success";
            return Tasks.forResult(changed);
        }
    }

    /**
     * Holds only fetched values; no in-app defaults are merged in, unlike Firebase.
     */
    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new LinkedHashMap<String, FirebaseRemoteConfigValue>();
        for (Map.Entry<String, String> entry : mActive.entrySet()) {
            all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
        }
        return all;
    }

    /** Describes the last fetch (the app only prints it). */
    public String getInfo() {
        return "lastFetchStatus=" + mLastFetchStatus + ", fetchTimeMillis=" + mLastFetchMillis
                + ", minimumFetchIntervalInSeconds=" + mSettings.getMinimumFetchIntervalInSeconds();
    }

    public String getString(String key) {
        return value(key).asString();
    }

    public boolean getBoolean(String key) {
        return value(key).asBoolean();
    }

    public long getLong(String key) {
        return value(key).asLong();
    }

    public double getDouble(String key) {
        return value(key).asDouble();
    }

    private synchronized FirebaseRemoteConfigValue value(String key) {
        return new FirebaseRemoteConfigValue(mActive.get(key));
    }
}
