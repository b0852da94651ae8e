/*
 * Four no-argument callbacks: rewarded, opened, failed and closed.
 */
package com.netease.ntunisdk.base;

public interface OnShowViewListener {
    void onRewarded();
    void onOpened();
    void onFailed();
    void onClosed();
}
