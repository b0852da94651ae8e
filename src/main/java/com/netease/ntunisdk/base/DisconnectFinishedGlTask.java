package com.netease.ntunisdk.base;

/**
 * Hands a disConnectToChannelFinished result to the game's listener on the GL thread.
 */
final class DisconnectFinishedGlTask implements Runnable {
    final SdkBase sdk;
    final int result;

    DisconnectFinishedGlTask(final SdkBase sdk, final int result) {
        this.sdk = sdk;
        this.result = result;
    }

    /**
     * The result is captured when the task is built; connectListener must be non-null on run.
     */
    public final void run() {
        sdk.connectListener.disConnectToChannelFinished(result);
    }
}
