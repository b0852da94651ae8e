package com.netease.ntunisdk.base;

/**
 * Runs on the UI thread once the SDK instance is created and records that thread's id.
 */
final class UiThreadInitTask implements Runnable {
    final SdkBase sdk;

    UiThreadInitTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        // Must run on the UI thread, or uiThreadId records the wrong thread.
        sdk.uiThreadId = Thread.currentThread().getId();
    }
}
