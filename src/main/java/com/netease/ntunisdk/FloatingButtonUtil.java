/*
 * Starts and stops FloatingButtonService and manages a one-time prompt for the overlay permission.
 * startSingle launches the service once while overlays are allowed, remembering its Intent in a
 * static field that stop clears. shouldReqPermission is true only until the user answers the
 * dialog from reqPermission, and that answer is stored in SharedPreferences. The stored Callback
 * runs when the dialog is canceled or rejected, or when onActivityResult receives the settings
 * screen's request code.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

class FloatingButtonUtil {

    private final static String TAG = "FloatingButtonUtil";

    /**
     * Non-null while the service is considered started; it prevents a second startService and
     * tells stop what to stop.
     */
    private static Intent sIntent;

    private static SharedPreferences sharedPreferences;

    private final static int STATE_NULL = 0;

    private final static int STATE_AGREE = 1;

    private final static int STATE_REJECT = 2;

    interface Callback {
        void done();
    }

    private static Callback sCallback;

    /**
     * Derived from the tag hash and masked to 0..65535 so it fits the 16-bit range used for
     * activity request codes.
     */
    private static final int REQ_CODE = Math.abs(TAG.hashCode()) & 0xffff;

    static void startSingle(Context ctx) {
        if (canShowFloatBtn(ctx)) {
            if (sIntent == null) {
                sIntent = new Intent(ctx, FloatingButtonService.class);
                ctx.startService(sIntent);
            }
        }
    }

    static void stop(Context ctx) {
        if (sIntent != null) {
            ctx.stopService(sIntent);
            sIntent = null;
        }
    }

    /**
     * OPPO R9s 机型判断
     */
    private static boolean isOppoR9s() {
        return Build.MODEL.toLowerCase().contains("r9s") && "OPPO".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 判断是否声明过通过悬浮框的权限
     */
    static boolean hasFloatingPermission(Context ctx) {
        boolean res = false;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions != null) {
                for (String permission : pi.requestedPermissions) {
                    if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                        // the case of OPPO R9s
                        res = isOppoR9s() ? false : true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 判断设备是否能显示FloatingButton悬浮框
     */
    static boolean canShowFloatBtn(Context ctx) {
        // Before API 23 the overlay permission is granted at install time, so only newer devices
        // need the runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                Settings.canDrawOverlays(ctx);
    }

    /**
     * 是否可以弹出申请权限的窗口
     */
    static boolean shouldReqPermission(Context ctx) {
        boolean result = false;
        if (sharedPreferences == null) {
            sharedPreferences = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        }
        // Stored states are 0 for none, 1 for agree and 2 for reject; any recorded answer, agree
        // or reject, stops further prompts.
        int state = sharedPreferences.getInt("state", STATE_NULL);
        if (state == STATE_NULL) {
            result = true;
        }
        return result;
    }

    private static int getStringId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
    }

    @SuppressLint("ApplySharedPref")
    static void reqPermission(final Activity ctx, Callback callback) {
        sCallback = callback;
        new AlertDialog.Builder(ctx)
                .setMessage(getStringId(ctx, "unishare_compat_float_message"))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (sCallback != null) {
                            sCallback.done();
                        }
                    }
                })
                .setPositiveButton(getStringId(ctx, "unishare_compat_float_agree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously, so the answer is saved before the app
                        // leaves for the settings screen.
                        sharedPreferences.edit().putInt("state", STATE_AGREE).commit();
                        // The action string is the overlay-permission settings screen for this
                        // package. The callback is not run here; it runs when the host forwards
                        // the result to onActivityResult.
                        ctx.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                Uri.parse("package:" + ctx.getPackageName())), REQ_CODE);
                    }
                })
                .setNegativeButton(getStringId(ctx, "unishare_compat_float_reject"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sharedPreferences.edit().putInt("state", STATE_REJECT).commit();
                        if (sCallback != null) {
                            sCallback.done();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * The host activity must forward its request codes here. Only REQ_CODE triggers the callback,
     * whether or not the permission was granted.
     */
    static void onActivityResult(int requestCode) {
        if (REQ_CODE == requestCode) {
            if (sCallback != null) {
                sCallback.done();
            }
        }
    }

}
