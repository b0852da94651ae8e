/*
 * Keeps a store's raw bytes in one file. The file sits in the app's private files directory when
 * internal and at the root of external storage otherwise. Reads return the whole file or null, and
 * I/O failures are swallowed on both paths.
 */
package com.netease.mpay.oversea.image;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A store kept in one file, in the app's files or (shared between games) in external storage.
 */
public abstract class AbstractFileStore extends AuthProvider {
    protected String gameId;
    private final File file;

    protected AbstractFileStore(Context context, String gameId, String fileName, boolean internal) {
        this.gameId = gameId;
        File dir = internal ? context.getFilesDir() : Environment.getExternalStorageDirectory();
        file = new File(dir, fileName);
    }

    protected byte[] readData() {
        // A missing path or a directory counts as "nothing stored".
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The whole file is read into one buffer sized from its length.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    protected void writeData(byte[] data) {
        // Null data leaves any existing file as it is; it does not delete it.
        if (data == null) {
            return;
        }
        // FileOutputStream truncates an existing file, so each write replaces the previous
        // contents.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception ignored) {
        }
    }
}
