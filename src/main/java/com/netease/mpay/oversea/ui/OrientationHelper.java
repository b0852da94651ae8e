package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Holds a page in landscape while it is shown, and gives the host its orientation back after.
 */
public class OrientationHelper {
    private final Activity activity;
    private final int previous;

    private OrientationHelper(Activity activity) {
        this.activity = activity;
        // The orientation is read before it is changed, so release puts back what the host had.
        this.previous = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static OrientationHelper create(Activity activity) {
        return new OrientationHelper(activity);
    }

    public void release() {
        // This restores the value saved at create, whatever was set since.
        activity.setRequestedOrientation(previous);
    }
}
