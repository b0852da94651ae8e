package com.netease.ntunisdk.base;

/**
 * Hands a sendPushNotificationFinished result to the game's listener on the GL thread.
 */
final class PushFinishedGlTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    PushFinishedGlTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        // Reads sdk.pushListener when it runs, not at construction, so it must be set by then.
        sdk.pushListener.sendPushNotificationFinished(result);
    }
}
