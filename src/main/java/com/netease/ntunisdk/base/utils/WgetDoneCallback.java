package com.netease.ntunisdk.base.utils;

/** Receives the body of a {@link NetUtil} background GET ("" when it failed). */
public interface WgetDoneCallback {
    /**
     * Called on the request's own background thread; result is never null.
     */
    void ProcessResult(String result);
}
