package com.netease.ntunisdk.base;

/**
 * Hands a setUserPushFinished result to the game's listener on the UI thread.
 */
final class SetUserPushUiTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    SetUserPushUiTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        // Same callback as SetUserPushGlTask; only the thread that runs it differs.
        sdk.pushListener.setUserPushFinished(result);
    }
}
