/*
 * Converts stored bytes to one-line Base64 text and back, and hashes bytes with SHA-256; on null
 * or bad input they return null rather than throwing.
 */
package com.netease.mpay.oversea.provider.codec;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * Text form of stored bytes (Base64) and a digest of them (SHA-256).
 */
public class DataCodec {
    public static String encode(byte[] data) {
        // NO_WRAP keeps the text on one line, with no trailing newline.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            return null;
        }
    }
}
