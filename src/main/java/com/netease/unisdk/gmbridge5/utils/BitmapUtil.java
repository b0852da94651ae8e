package com.netease.unisdk.gmbridge5.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * A bundled drawable by name (e.g. "uni_gm_f_libao"), or null when there is none.
     */
    public static Bitmap decodeResource(Context context, String resName) {
        // 0 when the app package has no drawable of that name.
        int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * Decodes a file, sampled down by powers of two while both sides stay at least reqWidth by
     * reqHeight; null when it is no image.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a file that is no image the sizes are -1, the sample stays 1 and the second decode
        // returns null.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int size = 1;
        // reqWidth and reqHeight must be positive. E.g. 4000x3000 for 1000x1000: 2 keeps
        // 2000x1500, 4 would give 750 high, so the result is 2.
        while (width / (size * 2) >= reqWidth && height / (size * 2) >= reqHeight) {
            size *= 2;
        }
        return size;
    }
}
