/*
 * Wraps the support library permission calls around the activity Unity currently holds, so
 * non-activity callers can request permissions and ask whether a rationale should be shown first.
 */
package com.netease.cutoutlib;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class MpPermisson {
    private static String LOG_TAG = "MpPermisson";

    private static String[] PERMISSION_GROUP = new String[] {
            Manifest.permission.RECORD_AUDIO,        //录音
            Manifest.permission.READ_PHONE_STATE     //通话
    };

    //权限请求码
    private static final int CODE_REQUEST_PERMISSON = 100;

    //设置页面请求码
    private static final int CODE_REQUEST_PERMISSON_SETTING = 101;

    public static void requestPermissons(String[] permission)
    {
        // The grant result is delivered to that activity's onRequestPermissionsResult with request
        // code 100.
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permission, CODE_REQUEST_PERMISSON);
    }

    public static boolean getShouldShowRequestPermissionRationale(String permission)
    {
        boolean shouldTip = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission);
        return shouldTip;
    }
}
