package com.netease.mpay.oversea.common;

/**
 * Result of a background task, delivered on the main thread.
 */
public interface TaskCallback<T> {
    /**
     * Called only after run() finished without an exception.
     */
    void onSuccess(T data);

    /**
     * Called instead of onSuccess. result carries the message and any bound channels.
     */
    void handleError(int code, ApiResult result);
}
