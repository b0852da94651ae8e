/*
 * Reads the host app's package name, version, target SDK and label once at construction and serves
 * them through getters, along with helpers that turn the app's launcher icon into a Bitmap. Each
 * package lookup catches any exception and leaves fixed fallback values, so the getters return
 * those instead of failing. The icon path runs getAppIcon, then loadAppIcon, then drawableToBitmap
 * on each call, and nothing about the icon is cached.
 */
package com.netease.mpay.oversea.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

public class AppInfo {
    private Context context;

    private String packageName;
    private String versionCode;
    private String versionName;
    private int targetSdkVersion;

    private boolean runtimeAtLeast29 = false;
    private boolean targetAtLeast29 = false;

    private String appLabel;

    AppInfo(Context context) {
        // An Activity is replaced by its application context, so the stored reference does not
        // keep the Activity; the lookups below still use the context that was passed in.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
            versionCode = String.valueOf(pi.versionCode);
            // String.valueOf on a null versionName yields the text "null", not an empty string.
            versionName = String.valueOf(pi.versionName);
            targetSdkVersion = pi.applicationInfo.targetSdkVersion;

            runtimeAtLeast29 = Build.VERSION.SDK_INT >= 29;
            targetAtLeast29= targetSdkVersion >= 29;
        } catch (Exception e) {
            // On failure the flags are set as if running on API 29 or later with a target below
            // 29.
            packageName = "";
            versionCode = "";
            versionName = "";
            targetSdkVersion = 28;

            runtimeAtLeast29 = true;
            targetAtLeast29 = false;
        }

        try {
            // getApplicationLabel returns a CharSequence; a label that is not a String fails the
            // cast and ends in the catch as an empty label.
            appLabel = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
            appLabel = "";
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean isRuntimeAtLeast29() {
        return runtimeAtLeast29;
    }

    /** From Android 10 the device id is also kept in a saved picture. */
    public boolean useLoginImage() {
        return runtimeAtLeast29;
    }

    public boolean isTargetAtLeast29() {
        return targetAtLeast29;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public Bitmap getAppIcon() {
        try {
            // After a failed constructor lookup packageName is empty, so loadAppIcon returns null
            // and drawableToBitmap throws; the Throwable catch turns that into a null result.
            Drawable drawable = loadAppIcon(context, packageName);
            return drawableToBitmap(drawable);
        } catch (Throwable e) {

        }
        return null;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Opaque drawables get the 16-bit RGB_565 format, and anything with transparency keeps its
        // alpha with ARGB_8888.
        Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the bitmap, so draw fills it exactly at the drawable's intrinsic size.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable loadAppIcon(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
            return applicationInfo.loadIcon(pm);
        } catch (Exception e) {
            return null;
        }
    }
}
