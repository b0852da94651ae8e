package com.netease.ntunisdk.base.utils;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.zip.ZipFile;

/** Reads the app channel written as the comment of the installed APK's zip end record. */
public class ZipCommentUtil {

    /** The trimmed zip comment of the APK, or null when it has none or cannot be read. */
    public static String getCommentAppchannel(Context context) {
        // getPackageCodePath is the base APK; only its zip end record is read for the comment.
        try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
            String comment = apk.getComment();
            // A blank comment comes back as "" after trimming, not as null.
            return comment == null ? null : comment.trim();
        } catch (Exception e) {
            UniSdkUtils.d("UniSDK ZipCommentUtil", "no apk comment: " + e);
            return null;
        }
    }
}
