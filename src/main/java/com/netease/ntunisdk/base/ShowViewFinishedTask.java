/*
 * Maps an event string to a call on the SDK's showViewListener. The strings onRewarded(),
 * onOpened(), onFailed() and onClosed() each fire their matching method, compared as exact text
 * including the parentheses. Any other string does nothing.
 */
package com.netease.ntunisdk.base;

final class ShowViewFinishedTask implements Runnable {

    final String event;
    final SdkBase sdk;

    ShowViewFinishedTask(SdkBase sdk, String event) {
        this.sdk = sdk;
        this.event = event;
    }

    @Override
    public final void run() {
        UniSdkUtils.i("UniSDK Base", "showViewFinished, current thread=" + Thread.currentThread().getId());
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
