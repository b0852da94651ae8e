package com.netease.ntunisdk.base;

/**
 * Hands a getUserPushFinished result to the game's listener on the UI thread.
 */
final class UserPushUiTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    UserPushUiTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        sdk.pushListener.getUserPushFinished(result);
    }
}
