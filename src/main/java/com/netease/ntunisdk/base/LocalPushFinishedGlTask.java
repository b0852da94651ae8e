package com.netease.ntunisdk.base;

/**
 * Hands a sendLocalNotificationFinished result to the game's listener on the GL thread.
 */
final class LocalPushFinishedGlTask implements Runnable {
    final SdkBase sdk;
    final int result;

    LocalPushFinishedGlTask(final SdkBase sdk, final int result) {
        this.sdk = sdk;
        this.result = result;
    }

    /**
     * Reads sdk.pushListener when it runs, not at construction, so it must be set by then.
     */
    public final void run() {
        sdk.pushListener.sendLocalNotificationFinished(result);
    }
}
