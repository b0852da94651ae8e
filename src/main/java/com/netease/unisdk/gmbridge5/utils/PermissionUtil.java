/*
 * Answers whether an activity already holds every permission in a list by checking each one in
 * turn.
 */
package com.netease.unisdk.gmbridge5.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {

    /**
     * True when every permission is granted; before Android 6 install-time grants always hold.
     */
    public static boolean checkPermissions(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // An empty list skips the loop and passes. The first permission that is not granted ends
        // the check with false.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
