/*
 * Collects a DeviceInfo from Build, the package manager, the locale, the display metrics and the
 * active network. Its battery fields are not set here and keep their defaults until another caller
 * fills them in.
 */
package com.netease.unisdk.gmbridge5.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceUtil {

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.sdkInt = Build.VERSION.SDK_INT;
        info.packageName = context.getPackageName();
        try {
            // If the package lookup fails, the version becomes "" so the JSON field stays a
            // string.
            info.appVersion = context.getPackageManager().getPackageInfo(info.packageName, 0).versionName;
        } catch (Exception e) {
            info.appVersion = "";
        }
        // Gives the locale's toString form, for example "en_US".
        info.language = Locale.getDefault().toString();
        // Sizes are in pixels as the resources report them for the current configuration, so width
        // and height swap with the orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.screenWidth = dm.widthPixels;
        info.screenHeight = dm.heightPixels;
        info.network = getNetwork(context);
        return info;
    }

    // "wifi", "mobile", another type's name, or "none"
    private static String getNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If the service is null, this throws a NullPointerException, which the catch turns
            // into "none".
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null || !ni.isConnected()) {
                return "none";
            }
            // Locale.US keeps the lowercase form stable, so "WIFI" becomes "wifi" even under a
            // Turkish default locale.
            return ni.getTypeName().toLowerCase(Locale.US);
        } catch (Exception e) {
            return "none";
        }
    }
}
