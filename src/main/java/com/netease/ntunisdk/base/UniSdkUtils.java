package com.netease.ntunisdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.netease.ntunisdk.base.utils.NetConnectivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Logging through android.util.Log, and device facts. Each getter returns "" (or the stated
 * default) when the fact cannot be read; calls that need a permission are caught.
 */
public class UniSdkUtils {
    private static String transid;
    private static String cpuName;

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into "null", because Log throws on a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Debug log of the extend-func bridge, with the calling thread's name. */
    public static void d2(String tag, String msg) {
        Log.d(tag, "[" + Thread.currentThread().getName() + "] " + msg);
    }

    /** Error log of the extend-func bridge, with the calling thread's name. */
    public static void e2(String tag, String msg) {
        Log.e(tag, "[" + Thread.currentThread().getName() + "] " + msg);
    }

    /** Starts the run: creates this run's transaction id (see getTransid). */
    public static synchronized void prepareInit() {
        // With the dashes removed the id is 32 hex characters instead of 36; it is kept for the
        // life of the process.
        if (transid == null) transid = UUID.randomUUID().toString().replace("-", "");
    }

    /** Reads the CPU name once, so later DCTOOL_DEVICEINFO reads do not parse /proc/cpuinfo. */
    public static void prepareInitExtras() {
        ntGetCpuName();
    }

    /** The id of this run, the same for every report of the run. */
    public static synchronized String getTransid(Context ctx) {
        // Creates the id on first use if prepareInit has not run yet; ctx is not used.
        prepareInit();
        return transid;
    }

    /** An id made once per install and kept in the "UniSDK" preferences. */
    public static String getUnisdkDeviceId(Context ctx) {
        return installId(ctx, "unisdk_device_id");
    }

    /** The login step id sent with SAUTH: made once per install, kept like getUnisdkDeviceId. */
    public static String getStep(Context ctx) {
        return installId(ctx, "unisdk_step");
    }

    /**
     * synchronized, so two first calls for the same key cannot each store a different id.
     */
    private static synchronized String installId(Context ctx, String key) {
        // A null context yields "" and stores nothing.
        if (ctx == null) return "";
        SharedPreferences sp = ctx.getSharedPreferences("UniSDK", Context.MODE_PRIVATE);
        String id = sp.getString(key, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // commit() writes synchronously, so the id is saved before it is returned.
            sp.edit().putString(key, id).commit();
        }
        return id;
    }

    /** Settings.Secure.ANDROID_ID, or the install id when the system gives none. */
    public static String getDeviceUDID(Context ctx) {
        String id = null;
        try {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            w("UniSDK Utils", "ANDROID_ID: " + e);
        }
        // An empty or failed ANDROID_ID falls back to the per-install id.
        return TextUtils.isEmpty(id) ? getUnisdkDeviceId(ctx) : id;
    }

    public static String getAppVersionName(Context ctx) {
        PackageInfo pi = packageInfo(ctx);
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    @SuppressWarnings("deprecation")
    public static String getAppVersionCode(Context ctx) {
        PackageInfo pi = packageInfo(ctx);
        if (pi == null) return "";
        // getLongVersionCode exists from API 28 on; older systems only have the int versionCode.
        return String.valueOf(Build.VERSION.SDK_INT >= 28 ? pi.getLongVersionCode() : pi.versionCode);
    }

    private static PackageInfo packageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            // Any failure gives null, which the callers turn into "".
            return null;
        }
    }

    public static String getMobildBrand() {
        return Build.BRAND;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    /** Maker and model, e.g. "Google Pixel 7". */
    public static String getMobileModel2() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The IMEI, "" without the privileged phone permission. */
    public static String getMobileIMEI(Context ctx) {
        try {
            String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /** The subscriber id (IMSI), null when unreadable. */
    public static String getMobileIMSI(Context ctx) {
        try {
            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Throwable e) {
            // Unlike the other getters, this returns null rather than "".
            return null;
        }
    }

    /** The Wi-Fi MAC the system reports (since Android 6 the fixed 02:00:00:00:00:00). */
    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context ctx) {
        try {
            // Goes through the application context, because WifiManager obtained from an activity
            // context can hold on to that activity.
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    /** The first IPv4 address of an interface that is up and not loopback. */
    public static String getIpAddress(Context ctx) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped; the order of the interfaces decides which IPv4
                    // address is returned.
                    if (addr instanceof Inet4Address) return addr.getHostAddress();
                }
            }
        } catch (Exception e) {
            w("UniSDK Utils", "getIpAddress: " + e);
        }
        return "";
    }

    public static String ntGetNetworktype(Context ctx) {
        return NetConnectivity.getNetworkType(ctx);
    }

    /** {widthPixels, heightPixels}. */
    public static int[] getDisplayPixels(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** {total, available} memory in MB; {"", ""} when unreadable. */
    public static String[] getRamMemory(Context ctx) {
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mem);
            // Shifting by 20 turns bytes into whole MB, e.g. 4294967296 >> 20 = 4096.
            return new String[]{String.valueOf(mem.totalMem >> 20), String.valueOf(mem.availMem >> 20)};
        } catch (Exception e) {
            return new String[]{"", ""};
        }
    }

    /** The "Hardware" (or "model name") line of /proc/cpuinfo, else Build.HARDWARE. */
    public static synchronized String ntGetCpuName() {
        // Cached after the first call, including the Build.HARDWARE fallback.
        if (cpuName != null) return cpuName;
        String name = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim();
                // A Hardware line always wins, even over an earlier model name; model name only
                // fills a name that is still empty.
                if ("Hardware".equals(key) || (name == null && "model name".equals(key))) {
                    name = line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            w("UniSDK Utils", "cpuinfo: " + e);
        }
        // A missing or empty entry falls back to Build.HARDWARE.
        cpuName = TextUtils.isEmpty(name) ? Build.HARDWARE : name;
        return cpuName;
    }

    /** Current frequency of cpu0 in kHz, "" when the system does not show it. */
    public static String getCurCpuFreq() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"))) {
            String line = reader.readLine();
            // The value is in kHz, e.g. "1800000" for 1.8 GHz.
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** True when an su binary is found in a usual place. */
    public static boolean isDeviceRooted() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/app/Superuser.apk"}) {
            // Only checks that the file exists; nothing is run.
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
