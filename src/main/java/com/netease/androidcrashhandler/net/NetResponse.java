/*
 * Pairs an HTTP status code with the body stream NetProxy picked for it; the stream is neither
 * read nor closed here.
 */
package com.netease.androidcrashhandler.net;

import java.io.InputStream;

/**
 * Status code and body of an HTTP answer.
 */
public class NetResponse {
    private final int mStatusCode;
    private final InputStream mInputStream;

    public NetResponse(int statusCode, InputStream inputStream) {
        mStatusCode = statusCode;
        mInputStream = inputStream;
    }

    public int getmStatusCode() {
        return mStatusCode;
    }

    public InputStream getmInputStream() {
        return mInputStream;
    }
}
