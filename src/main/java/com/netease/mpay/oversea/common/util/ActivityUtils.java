package com.netease.mpay.oversea.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ActivityUtils {
    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as lacking the permission.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Keeps the orientation of the screen that started this one (the "activity_orientation" extra). */
    public static void applyOrientation(Activity activity) {
        // Without the extra the orientation falls back to UNSPECIFIED, which leaves the choice to
        // the system.
        int orientation = activity.getIntent().getIntExtra("activity_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (activity.getRequestedOrientation() != orientation) {
            // Set only when it differs, since a new requested orientation can cause a
            // configuration change.
            activity.setRequestedOrientation(orientation);
        }
    }

    /** Whether the shared device store may be used: storage permission granted. */
    public static boolean isEnabled(Context context) {
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Text worth sending: not empty. */
    public static boolean isValidText(String text) {
        // Both null and "" count as empty.
        return !TextUtils.isEmpty(text);
    }
}
