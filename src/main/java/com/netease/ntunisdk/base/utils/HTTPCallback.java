package com.netease.ntunisdk.base.utils;

/**
 * Receives the reply of an {@link HTTPQueue} item: the response text ("" when the request failed)
 * and the item's transParam. Returning true asks the queue to hold the item for
 * {@link HTTPQueue#checkResend()} while it has retries left.
 */
public interface HTTPCallback {
    /**
     * result is never null; transParam is whatever the caller set on the item, null included.
     */
    boolean processResult(String result, String transParam);
}
