package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Tells whether the screen of an activity has a display cutout (notch); always false before
 * Android 9, which has no cutout API.
 */
public class CutoutUtil {

    public static boolean hasCutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        // Null until the decor view is attached to a window, so a call before that, e.g. in
        // onCreate, gives false.
        WindowInsets insets = decor.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
