/*
 * Logs the running thread id, then dispatches an event name to the SDK's showViewListener. Only
 * the exact strings onRewarded(), onOpened(), onFailed() and onClosed() trigger a call; unknown or
 * null events are ignored.
 */
package com.netease.ntunisdk.base;

final class ShowViewListenerTask implements Runnable {

    final String event;
    final SdkBase sdk;

    ShowViewListenerTask(SdkBase sdk, String event) {
        this.sdk = sdk;
        this.event = event;
    }

    @Override
    public final void run() {
        UniSdkUtils.i("UniSDK Base", "showViewListener, current thread=" + Thread.currentThread().getId());
        if ("onRewarded()".equals(event)) {
            sdk.showViewListener.onRewarded();
        }
        if ("onOpened()".equals(event)) {
            sdk.showViewListener.onOpened();
        }
        if ("onFailed()".equals(event)) {
            sdk.showViewListener.onFailed();
        }
        if ("onClosed()".equals(event)) {
            sdk.showViewListener.onClosed();
        }
    }
}
