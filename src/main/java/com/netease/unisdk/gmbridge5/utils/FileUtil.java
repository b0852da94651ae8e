package com.netease.unisdk.gmbridge5.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Writes content as UTF-8, creating the parent folders; false when the write failed.
     */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folders cannot be made, the write fails and the method returns false.
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file, append)) {
            os.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readFile(String path, String charset) {
        try (InputStream is = new FileInputStream(path)) {
            return readAll(is, charset);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The asset's text as UTF-8, or null when there is no such asset.
     */
    public static String readAssetsFileAsString(Context context, String assetName) {
        try (InputStream is = context.getAssets().open(assetName)) {
            return readAll(is, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A new file path for a camera picture, under the app's external pictures folder (or its files
     * folder when there is no external storage).
     */
    public static String getImgSavePath(Context context) {
        // Null when shared storage is unavailable, hence the fallback to internal files.
        File dir = context.getExternalFilesDir("Pictures");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named by the current time in milliseconds.
        return new File(dir, "gm_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * Leaves the stream open; callers close it.
     */
    private static String readAll(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // Reads until the end of the stream.
        while ((len = is.read(buf)) > 0) {
            bos.write(buf, 0, len);
        }
        return bos.toString(charset);
    }
}
