/*
 * Renders a bitmap from a BitmapProvider and saves it as a PNG through ImageSaver in
 * doInBackground, then reports the outcome in onPostExecute to an optional callback.
 */
package com.netease.mpay.oversea.task;

import com.netease.mpay.oversea.network.BackgroundTask;
import com.netease.mpay.oversea.image.ImageSaver;

public class SaveImageTask extends BackgroundTask<Void, Void, Boolean> {

    public interface SaveImageCallback {
        void onSuccess(String name,String url);
        void onFailure();

    }

    private String name;
    private String content;
    private BitmapProvider bitmapProvider;
    private SaveImageCallback callback;

    public SaveImageTask(String content, String name, BitmapProvider bitmapProvider, SaveImageCallback callback) {
        this.bitmapProvider = bitmapProvider;
        this.name = name;
        this.content = content;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The bitmap is produced here, in the same step as the save, and name and content are
        // passed through to ImageSaver.
        return ImageSaver.saveBitmap(bitmapProvider.getBitmap(), name, content, "image/png");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            if (result) {
                // Success echoes the name and content given to the constructor, with content
                // filling the callback's url argument.
                callback.onSuccess(name, content);
            } else {
                callback.onFailure();
            }
        }
    }
}
