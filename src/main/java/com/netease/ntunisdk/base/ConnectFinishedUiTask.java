package com.netease.ntunisdk.base;

/**
 * Hands a connectToChannelFinished result to the game's listener on the UI thread.
 */
final class ConnectFinishedUiTask implements Runnable {
    final SdkBase sdk;
    final int result;

    ConnectFinishedUiTask(final SdkBase sdk, final int result) {
        this.sdk = sdk;
        this.result = result;
    }

    /**
     * The result is fixed at construction; connectListener must be set when this runs.
     */
    public final void run() {
        sdk.connectListener.connectToChannelFinished(result);
    }
}
