/*
 * Prepares an image for the GM page and uploads it. uploadImg runs on a TaskExecutor worker: it
 * reads the picked Uri or file path, makes a shrunk JPEG in the cache directory, and posts it to
 * the page's url. The listener then gets the file id on the UI thread. The image is shrunk in
 * three steps that run in order: power-of-two sampling while decoding, then lower JPEG quality,
 * then rounds of scaling down. Each step runs only when the one before it still leaves the file
 * too large.
 */
package com.netease.unisdk.gmbridge5.imgupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Shrinks a picked or captured image to the page's size limit and uploads it to the page's upload
 * url as JSON {name, type, size, data (base64)}; the server answers {"fid": ...}.
 */
public class ImgManager {

    private static final String TAG = "gm_bridge ImgManager";
    private static final String UPLOAD_DIR = "gm_upload";
    /** Longest side of a shrunk image; larger pictures are sampled down before encoding. */
    private static final int MAX_SIDE = 2048;
    /**
     * Content type used for the JSON upload body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Runs off the UI thread and reports on it: the server's file id, or "" when the image could
     * not be read or the upload failed.
     */
    public static void uploadImg(final Context context, final UploadInfo info, final Object uriOrPath,
                                 final IUploadFinishListener listener) {
        // Decoding, compressing and the network call all block, so they run on a worker thread.
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                // Anything that is not a Uri is cast to String and treated as a file path.
                String path = uriOrPath instanceof Uri
                        ? createSuitableImgFile(context, (Uri) uriOrPath, info.maxSize)
                        : createSuitableImgFile(context, (String) uriOrPath, info.maxSize);
                // The upload is skipped when no file was made or the page gave no url, and the
                // listener then gets "".
                final String fid = TextUtils.isEmpty(path) || TextUtils.isEmpty(info.url) ? "" : upload(info.url, path);
                // The listener is always called back on the UI thread, with "" on any failure, and
                // it must not be null.
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(fid, info.callback);
                    }
                });
            }
        });
    }

    public static String createSuitableImgFile(Context context, Uri uri, int maxBytes) {
        try {
            // Read errors and decode errors are logged and give null, which uploadImg treats as a
            // failure.
            return createSuitableImgFile(context, read(context.getContentResolver().openInputStream(uri)), maxBytes);
        } catch (Exception e) {
            NgLog.e(TAG, "read " + uri + " : " + e.getMessage());
            return null;
        }
    }

    public static String createSuitableImgFile(Context context, String path, int maxBytes) {
        try {
            return createSuitableImgFile(context, read(new FileInputStream(path)), maxBytes);
        } catch (Exception e) {
            NgLog.e(TAG, "read " + path + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * Decodes the image no larger than MAX_SIDE, then encodes it as JPEG at falling quality, and
     * at 3/4 of its size each round after that, until it fits in maxBytes. Returns the new file's
     * path, or null when the bytes are no image.
     */
    private static String createSuitableImgFile(Context context, byte[] data, int maxBytes) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels, and a size
        // of zero or less means the bytes are not a decodable image.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits. For 5000x3000, 5000 and then 2500
        // are still above 2048, so the sample size becomes 4 and the image decodes to about
        // 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        byte[] jpeg = compress(bitmap, 90);
        // Qualities tried are 90, then 70, 50 and 30, stopping at the first one that fits
        // maxBytes.
        for (int quality = 70; jpeg.length > maxBytes && quality >= 30; quality -= 20) {
            jpeg = compress(bitmap, quality);
        }
        // Each round keeps quality 30 and scales the image to 3/4, for example 1200x800 to 900x600
        // to 675x450. The loop ends when the image fits or a side reaches 16 or less, so the
        // written file can still be larger than maxBytes.
        while (jpeg.length > maxBytes && bitmap.getWidth() > 16 && bitmap.getHeight() > 16) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4, true);
            jpeg = compress(bitmap, 30);
        }
        File dir = new File(context.getCacheDir(), UPLOAD_DIR);
        // The result of mkdirs is not checked, and a directory that already exists is fine.
        dir.mkdirs();
        // The name is made unique by the current time in milliseconds.
        File out = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(jpeg);
        }
        // Written only when NgLog debug is on.
        NgLog.d(TAG, "suitable image %dx%d, %d bytes", bitmap.getWidth(), bitmap.getHeight(), jpeg.length);
        return out.getAbsolutePath();
    }

    private static String upload(String url, String path) {
        try {
            File file = new File(path);
            // The shrunk file is read back from disk, so the bytes sent are exactly the bytes that
            // were written.
            byte[] data = read(new FileInputStream(file));
            String body = new JSONObject().put("name", file.getName()).put("type", "image/jpeg")
                    .put("size", data.length).put("data", Base64.encodeToString(data, Base64.NO_WRAP)).toString();
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
            // The call is synchronous on the worker thread and uses a new client each time.
            Response response = new OkHttpClient().newCall(request).execute();
            // The body is read before the status check, so a failed response's text can be logged.
            String answer = response.body().string();
            if (!response.isSuccessful()) {
                NgLog.e(TAG, "upload failed " + response.code() + " : " + answer);
                return "";
            }
            // optString gives "" when the answer has no fid, and an answer that is not JSON throws
            // and ends in the catch below with "".
            return new JSONObject(answer).optString("fid");
        } catch (Exception e) {
            NgLog.e(TAG, "upload error : " + e.getMessage());
            return "";
        }
    }

    private static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    private static byte[] read(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            // Reads until read returns -1 at the end of the stream.
            while ((len = in.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        }
    }
}
