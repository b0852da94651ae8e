/*
 * Reads the bridge script from the app's assets into a string, or returns null when there is no
 * asset manager or the read fails. available reports only whether that read succeeds, so each call
 * reads the asset again.
 */
package com.netease.mpay.oversea.web;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The JS bridge (an asset) injected into the SDK's web pages.
 */
public class InjectedBridgeApi {
    static final String ASSET = "netease_mpay_oversea__jsbridge.js";

    public static boolean available(AssetManager assets) {
        return script(assets) != null;
    }

    static String script(AssetManager assets) {
        if (assets == null) {
            return null;
        }
        // try-with-resources closes the asset stream on both success and failure.
        try (InputStream in = assets.open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Stops when read returns 0 or -1. The collected bytes are then decoded as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
