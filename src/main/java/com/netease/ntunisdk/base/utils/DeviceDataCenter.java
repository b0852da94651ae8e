package com.netease.ntunisdk.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects a few device facts (cores, memory, screen) and rates the device 0-100 from them:
 * up to 40 points for cores (5 each, at most 8), 40 for memory (5 per GB, at most 8 GB) and 20
 * for the screen (10, or 20 from 1920x1080 up).
 */
public class DeviceDataCenter {
    private static final String TAG = "UniSDK DeviceDataCenter";
    private static final DeviceDataCenter instance = new DeviceDataCenter();
    /**
     * Empty until initDeviceInfos runs; the no-argument score treats empty as not collected and
     * returns 0.
     */
    private final Map<String, Long> deviceInfos = new HashMap<>();
    private boolean postData;

    public static DeviceDataCenter getInstance() {
        return instance;
    }

    public synchronized void initDeviceInfos(Context context) {
        // Put outside the try, so cores and SDK level are kept even when the memory or screen
        // lookup throws.
        deviceInfos.put("cpu_cores", (long) Runtime.getRuntime().availableProcessors());
        deviceInfos.put("sdk_int", (long) Build.VERSION.SDK_INT);
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mem);
            // Whole MB, rounded down; score divides by 1024 again, so 3993 MB counts as 3 GB, 15
            // points.
            deviceInfos.put("total_mem_mb", mem.totalMem / (1024 * 1024));
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Cast to long before multiplying; the product is the same in either orientation, e.g.
            // 1920x1080 gives 2073600.
            deviceInfos.put("screen_pixels", (long) dm.widthPixels * dm.heightPixels);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "initDeviceInfos: " + e);
        }
        UniSdkUtils.d(TAG, "deviceInfos=" + deviceInfos + ", postData=" + postData);
    }

    /** The score of this device, or 0 before initDeviceInfos. */
    public synchronized int getDevicePerformanceScore() {
        if (deviceInfos.isEmpty()) return 0;
        return score(deviceInfos.get("cpu_cores"), deviceInfos.get("total_mem_mb"), deviceInfos.get("screen_pixels"));
    }

    /** The score of a device described as JSON with cpu_cores, total_mem_mb and screen_pixels; 0 if unreadable. */
    public int getDevicePerformanceScore(String deviceInfo) {
        try {
            JSONObject json = new JSONObject(deviceInfo);
            // optLong gives 0 for a missing or non-numeric field, so that field scores nothing
            // instead of failing the whole score.
            return score(json.optLong("cpu_cores"), json.optLong("total_mem_mb"), json.optLong("screen_pixels"));
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "getDevicePerformanceScore: " + e);
            return 0;
        }
    }

    /** "low" below 40, "mid" below 70, else "high". */
    public String getDevicePerformanceScoreRange() {
        // Reads the collected values, so this is "low" before initDeviceInfos.
        int score = getDevicePerformanceScore();
        return score < 40 ? "low" : score < 70 ? "mid" : "high";
    }

    /** Records whether the collected data may be posted. */
    public synchronized void isPostData(boolean post) {
        postData = post;
    }

    private static int score(Long cores, Long memMb, Long pixels) {
        // Cores above 8 add nothing.
        long c = cores == null ? 0 : Math.min(cores, 8);
        long m = memMb == null ? 0 : Math.min(memMb / 1024, 8);
        // 0 pixels means unknown and scores nothing; any known screen gets at least 10.
        long p = pixels == null || pixels == 0 ? 0 : pixels >= 1920L * 1080 ? 20 : 10;
        // E.g. 8 cores, 6144 MB and 2400x1080 give 40 + 30 + 20 = 90; the highest score is 100.
        return (int) (c * 5 + m * 5 + p);
    }
}
