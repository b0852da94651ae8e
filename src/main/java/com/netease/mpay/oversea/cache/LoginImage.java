package com.netease.mpay.oversea.cache;

import android.graphics.Bitmap;
import android.net.Uri;

import com.netease.mpay.oversea.image.ImageSaver;
import com.netease.mpay.oversea.task.ImageSteganography;

import org.json.JSONObject;

/**
 * The device id kept in the SDK's saved picture ("MPAY" images): the text hidden in the newest
 * one is a JSON object of game id to device id.
 */
public class LoginImage {
    public boolean isEmpty = true;
    public String devId;
    private final String gameId;

    private LoginImage(String gameId) {
        this.gameId = gameId;
    }

    public static LoginImage getInstance(String gameId) {
        return new LoginImage(gameId);
    }

    /**
     * Any failure, such as no picture, no hidden text or text that is not JSON, leaves isEmpty
     * true and devId null.
     */
    public void load() {
        ImageSaver saver = new ImageSaver(ImageSaver.ALBUM_DIR);
        Uri uri = saver.findImageUri("MPAY");
        Bitmap bitmap = saver.loadBitmap(uri);
        try {
            String text = bitmap == null ? null : ImageSteganography.decodeText(bitmap);
            if (text != null) {
                // Gives null when the JSON has no entry for this game. isEmpty still turns false,
                // since a picture was read.
                devId = new JSONObject(text).optString(gameId, null);
                isEmpty = false;
            }
        } catch (Exception ignored) {
        }
    }
}
