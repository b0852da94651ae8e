/*
 * Caches channel icons on disk. fetch downloads a URL into a file named by the hex of the URL's
 * hash, in one subdirectory per game, and loadBitmap later decodes that file scaled down. The two
 * calls share only the file path, so loadBitmap's dir must be the gameId given to fetch, and
 * loadBitmap finds nothing until a fetch has finished.
 */
package com.netease.mpay.oversea.provider.image.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Channel icons: downloaded once into the app's cache (one directory per game) and decoded to the
 * size asked for.
 */
public class ImageCache {
    private static File file(Context context, String dir, String url) {
        File d = new File(context.getCacheDir(), "netease_mpay_oversea/" + dir);
        d.mkdirs();
        return new File(d, Integer.toHexString(url.hashCode()));
    }

    /** On a background thread. */
    public static void fetch(Activity activity, String gameId, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        File f = file(activity, gameId, url);
        if (f.isFile()) {
            return;
        }
        // Writing to a side file and renaming it only after a full read means a failed or partial
        // download never passes the isFile check as cached.
        File tmp = new File(f.getPath() + ".tmp");
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            tmp.delete();
            return;
        }
        tmp.renameTo(f);
    }

    /** null when the image was not fetched or does not decode. */
    public static Bitmap loadBitmap(Context context, String dir, String url, int width, int height) {
        if (context == null || TextUtils.isEmpty(dir) || TextUtils.isEmpty(url)) {
            return null;
        }
        File f = file(context, dir, url);
        if (!f.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image still covers the request: 1000x800 asked
        // at 200x200 goes 1, 2, 4 and stops because 1000/8 is 125, so it decodes at about 250x200.
        // A zero or negative size keeps the full size.
        while (width > 0 && height > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width
                && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(f.getPath(), options);
    }
}
