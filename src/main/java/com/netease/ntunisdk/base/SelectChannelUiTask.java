package com.netease.ntunisdk.base;

/**
 * Hands a selectChannelOptionFinished result to the game's listener on the UI thread.
 */
final class SelectChannelUiTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    SelectChannelUiTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        // The listener is looked up at run time; the result was fixed when queued.
        sdk.connectListener.selectChannelOptionFinished(result);
    }
}
