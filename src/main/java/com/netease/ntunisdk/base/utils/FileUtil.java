/*
 * Reads and writes whole files as text. Both readers hand a freshly opened stream to readAll,
 * which copies it into a byte array and closes it, then decode the bytes with the given charset or
 * UTF-8.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Small file helpers; the readers return null and the writer false on failure. */
public class FileUtil {
    private static final String TAG = "UniSDK FileUtil";

    /** Writes the text as UTF-8, replacing the file and creating its parent folders. */
    public static boolean writeFile(String path, String text) {
        File file = new File(path);
        File parent = file.getParentFile();
        // If the folders cannot be made, the FileOutputStream below throws and writeFile returns
        // false.
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            UniSdkUtils.e(TAG, "writeFile " + path + " failed: " + e);
            return false;
        }
    }

    public static String readFile(String path, String charset) {
        try {
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also yields null.
            return new String(readAll(new FileInputStream(path)), charset);
        } catch (IOException e) {
            UniSdkUtils.e(TAG, "readFile " + path + " failed: " + e);
            return null;
        }
    }

    public static String readAssetsFileAsString(Context context, String name) {
        try {
            return new String(readAll(context.getAssets().open(name)), "UTF-8");
        } catch (IOException e) {
            UniSdkUtils.e(TAG, "read asset " + name + " failed: " + e);
            return null;
        }
    }

    /** Reads the stream to its end and closes it. */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // An empty file gives an empty array, so the readers return "" rather than null.
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            // Closing here covers a failed read as well, so callers never close the stream
            // themselves.
            in.close();
        }
    }
}
