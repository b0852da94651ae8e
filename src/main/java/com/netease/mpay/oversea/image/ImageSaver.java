/*
 * Saves bitmaps into the shared image store, loads them back by content URI, and rewrites an
 * existing stored image in place. On runtimes the AppInfo reports as at least 29, writes go
 * through the ContentResolver and MediaStore rows; otherwise saveBitmap writes a plain file and
 * asks the media scanner to index it. findImageUri locates the newest row whose display name
 * starts with a given name, and updateBitmap writes into that row or inserts a new one. Every
 * method reads the shared AppInfo from the SdkManager singleton. saveBitmap and updateBitmap
 * recycle the bitmap they are given, so callers must not use it afterwards.
 */
package com.netease.mpay.oversea.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.AppInfo;
import com.netease.mpay.oversea.core.SdkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片保存和读取管理器
 */
public class ImageSaver extends ImageStoreBase {

    /**
     * Relative folder under Pictures used as RELATIVE_PATH for rows that fillImageValues creates;
     * saveBitmap uses DCIM/Camera instead.
     */
    public static final String ALBUM_DIR = Environment.DIRECTORY_PICTURES + "/NetEaseGame";

    public ImageSaver(String filePath) {
        super(filePath);
    }

    /**
     * Metadata for a new row; DISPLAY_NAME gets the current millis appended, e.g. save_name "shot"
     * at millis 1234 gives "shot1234", which is why findImageUri matches by prefix rather than by
     * exact name.
     */
    private void fillImageValues(String save_name, AppInfo appInfo, ContentValues values) {
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // OWNER_PACKAGE_NAME and RELATIVE_PATH columns exist only from API 29 (Q), so they are
        // written only on that level or above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.OWNER_PACKAGE_NAME, appInfo.getPackageName());
            values.put(MediaStore.Images.Media.RELATIVE_PATH, ALBUM_DIR);
        }
        values.put(MediaStore.Images.Media.TITLE, "MPAY");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, save_name + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
    }

    /**
     * Returns true once compress has been called on an open stream and false on any exception; in
     * both cases the stream is closed and bm is recycled in the finally block.
     */
    public static boolean saveBitmap(Bitmap bm, String path, String save_name, String mimeType) {
        AppInfo app_info = SdkManager.getInstance().getAppInfo();
        OutputStream output_stream = null;
        try {
            // On this branch the path argument is not used; the image lands as a new MediaStore
            // row named exactly save_name.
            if (app_info.isRuntimeAtLeast29()) {
                ContentResolver resolver = app_info.getContext().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, save_name);
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.Media.TITLE, "MPAY");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.OWNER_PACKAGE_NAME, app_info.getPackageName());
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
                }

                final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // insert creates the row and returns its content URI, which is then opened for
                // writing the image bytes.
                final Uri uri = resolver.insert(contentUri, values);

                output_stream = resolver.openOutputStream(uri);
            } else {
                // Legacy branch: creates missing parent folders and the file, then broadcasts a
                // media-scanner request so the gallery indexes the file.
                File file = new File(path, save_name);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                output_stream = new FileOutputStream(file);
                app_info.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            // A mimeType of exactly "image/png" selects PNG and any other value selects JPEG, both
            // at quality 100.
            bm.compress(mimeType.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, output_stream);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (output_stream != null) {
                try {
                    output_stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
        return false;
    }

    /**
     * Builds the public DCIM/Camera path; mkdir creates only this last folder level, so it relies
     * on DCIM already existing.
     */
    public static String getCameraDirectory() {
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dcim.exists()) {
            dcim.mkdir();
        }
        return dcim.getAbsolutePath();
    }

    /**
     * Returns null for a null uri or on any exception while opening; otherwise returns the decoded
     * bitmap, or null when no descriptor was returned or the data could not be decoded.
     */
    public Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        AppInfo app_info = SdkManager.getInstance().getAppInfo();
        Bitmap bm = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // The descriptor is opened read-only and closed in finally whether decoding succeeded
            // or not.
            parcelFileDescriptor = app_info.getContext().getContentResolver().openFileDescriptor(uri, "r");
            if (null != parcelFileDescriptor) {
                bm = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (null != parcelFileDescriptor) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;

    }

    /**
     * Works only when AppInfo reports runtime at least 29, otherwise returns false without
     * writing. Reuses the newest matching row from findImageUri or inserts a new one, writes bm as
     * PNG, then applies values to the row; returns true on success and recycles bm either way.
     */
    public boolean updateBitmap(Bitmap bm, String photoName) {
        AppInfo app_info = SdkManager.getInstance().getAppInfo();
        ContentResolver resolver = app_info.getContext().getContentResolver();
        OutputStream output_stream = null;
        ContentValues values = new ContentValues();
        Uri uri = null;
        if (!app_info.isRuntimeAtLeast29()) {
            return false;
        }
        try {
            uri = findImageUri(photoName);
            // No match means a fresh row with full metadata; an existing row only gets its
            // DATE_MODIFIED refreshed.
            if (null == uri) {
                fillImageValues(photoName, app_info, values);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
            }

            // If the found row cannot be opened for writing, a new row with full metadata is
            // inserted and written instead.
            try {
                output_stream = resolver.openOutputStream(uri);
            } catch (Exception ex) {
                fillImageValues(photoName, app_info, values);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                output_stream = resolver.openOutputStream(uri);
                output_stream.flush();
            }

            bm.compress(Bitmap.CompressFormat.PNG, 100, output_stream);
            // Applies whichever values were prepared, full metadata for a new row or just
            // DATE_MODIFIED, after the bytes are written.
            resolver.update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (output_stream != null) {
                try {
                    output_stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                values.clear();
            }

            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }

        return true;
    }

    /**
     * Returns null below runtime 29, when nothing matches, or on any exception. Among matching
     * rows it picks the one with the latest effective time, the larger of DATE_ADDED and
     * DATE_MODIFIED. For example, row A (added 100, modified 150) scores 150 and row B (added 120,
     * modified 0) scores 120, so A's URI is returned.
     */
    public Uri findImageUri(String photoName) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        AppInfo app_info = SdkManager.getInstance().getAppInfo();
        try {
            if (app_info.isRuntimeAtLeast29()) {
                ContentResolver resolver = app_info.getContext().getContentResolver();
                String selection = MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?";
                // Prefix pattern pairs with the timestamp suffix that fillImageValues appends to
                // the display name.
                String[] selectionArgs = {photoName + "%"};
                Cursor cursor = resolver.query(uri,
                        new String[]{
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATE_ADDED,
                                MediaStore.Images.Media.DATE_MODIFIED
                        }, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // This index points at DISPLAY_NAME and is used to read the name; the row id
                    // is read from column 0, which is _ID as the first projection entry.
                    int idColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    int dateModifiedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                    int dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

                    Uri foundUri = null;
                    long findLastTime = 0;
                    do {
                        String name = cursor.getString(idColumn);
                        long dateModified = cursor.getLong(dateModifiedColumn);
                        long dateAdded = cursor.getLong(dateAddedColumn);
                        // Effective time is the later of the two timestamps.
                        if (dateModified > dateAdded) {
                            dateAdded = dateModified;
                        }
                        Logger.log("Image name:" + name + ", name" + photoName);
                        // contains is case-sensitive while SQLite LIKE ignores ASCII case, so this
                        // narrows the query's matches.
                        if (name.contains(photoName)) {
                            // Because of <=, a later row with an equal time replaces the earlier
                            // choice.
                            if (findLastTime <= dateAdded) {// 找到一个匹配的
                                findLastTime = dateAdded;
                                long id = cursor.getLong(0);
                                foundUri = ContentUris.withAppendedId(uri, id);
                            }
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    return foundUri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
