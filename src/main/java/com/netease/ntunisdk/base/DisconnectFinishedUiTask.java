package com.netease.ntunisdk.base;

/**
 * Hands a disConnectToChannelFinished result to the game's listener on the UI thread.
 */
final class DisconnectFinishedUiTask implements Runnable {
    final SdkBase sdk;
    final int result;

    DisconnectFinishedUiTask(final SdkBase sdk, final int result) {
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
