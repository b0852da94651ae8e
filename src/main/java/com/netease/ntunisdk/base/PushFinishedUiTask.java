package com.netease.ntunisdk.base;

/**
 * Hands a sendPushNotificationFinished result to the game's listener on the UI thread.
 */
final class PushFinishedUiTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    PushFinishedUiTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        // Reads sdk.pushListener when it runs, not at construction, so it must be set by then.
        sdk.pushListener.sendPushNotificationFinished(result);
    }
}
