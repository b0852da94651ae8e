package com.netease.mpay.oversea.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ActivityUtils {
    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the shared device store may be used: storage permission granted. */
    public static boolean isEnabled(Context context) {
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
