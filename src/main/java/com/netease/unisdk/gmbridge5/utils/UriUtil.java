package com.netease.unisdk.gmbridge5.utils;

import android.net.Uri;

public class UriUtil {

    /**
     * The decoded value of a query parameter of the url, or null when it is absent.
     */
    public static String getQueryParameter(String url, String key) {
        try {
            // A null or opaque url (no "//" after the scheme) throws here and reads as absent.
            return Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }
}
