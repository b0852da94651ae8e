package com.netease.ntunisdk.base;

/**
 * Hands a cancelLocalPushFinished result to the game's listener on the GL thread.
 */
final class CancelLocalPushGlTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    CancelLocalPushGlTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    /**
     * The result is captured at construction; pushListener must be non-null when this runs.
     */
    public final void run() {
        sdk.pushListener.cancelLocalPushFinished(result);
    }
}
