package com.netease.ntunisdk.base;

/**
 * Hands a setUserPushFinished result to the game's listener on the GL thread.
 */
final class SetUserPushGlTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    SetUserPushGlTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        // pushListener must be set by the time this runs on the GL thread.
        sdk.pushListener.setUserPushFinished(result);
    }
}
