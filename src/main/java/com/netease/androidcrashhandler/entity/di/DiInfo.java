package com.netease.androidcrashhandler.entity.di;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.netease.androidcrashhandler.NTCrashHunterKit;

import org.json.JSONObject;

/**
 * Device and app facts a crash report carries.
 */
public class DiInfo {
    /** The board platform (system property ro.board.platform), "" when it cannot be read. */
    public static String getRoBoardPlatform() {
        try {
            // android.os.SystemProperties is not public SDK API, so it is reached by reflection.
            // Any failure along the way, from a missing class to a refused call, gives "".
            Class<?> props = Class.forName("android.os.SystemProperties");
            return (String) props.getMethod("get", String.class, String.class).invoke(null, "ro.board.platform", "");
        } catch (Exception e) {
            return "";
        }
    }

    /** The channel settings (channel_id) among the parameters set on the kit. */
    public static JSONObject getChannelInfos() {
        // This is the whole live parameter object, not a copy holding only channel_id.
        return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson();
    }

    public static String getBundleVersion(Context context) {
        // Gives "" when the package info cannot be read or has no versionName.
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode as decimal text, or "" when the package info cannot be read.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details. Any failure gives null, which both callers
            // turn into "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
