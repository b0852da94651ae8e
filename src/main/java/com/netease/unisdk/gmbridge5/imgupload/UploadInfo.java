package com.netease.unisdk.gmbridge5.imgupload;

import com.netease.unisdk.gmbridge5.utils.UriUtil;

/**
 * What the page's csa/upload/image url asks for: where to upload (url), the page's js callback,
 * and the largest image in bytes it takes (maxSize, 2 MiB when absent).
 */
public class UploadInfo {

    /**
     * 2 × 1024 × 1024 bytes.
     */
    public static final int DEFAULT_MAX_SIZE = 2097152;

    public String url;
    public String callback;
    public int maxSize = DEFAULT_MAX_SIZE;

    public static UploadInfo obtain(String pageUrl) {
        UploadInfo info = new UploadInfo();
        // url and callback stay null when absent.
        info.url = UriUtil.getQueryParameter(pageUrl, "url");
        info.callback = UriUtil.getQueryParameter(pageUrl, "callback");
        try {
            // A missing or non-numeric maxSize falls back to the default; zero or negative numbers
            // are kept as given.
            info.maxSize = Integer.parseInt(UriUtil.getQueryParameter(pageUrl, "maxSize"));
        } catch (Exception e) {
            info.maxSize = DEFAULT_MAX_SIZE;
        }
        return info;
    }

    @Override
    public String toString() {
        return "UploadInfo{url='" + url + "', callback='" + callback + "', maxSize=" + maxSize + '}';
    }
}
