package com.netease.ntunisdk.base;

/**
 * Hands a selectChannelOptionFinished result to the game's listener on the GL thread.
 */
final class SelectChannelGlTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    SelectChannelGlTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        // connectListener is read when the task runs, not when it is queued.
        sdk.connectListener.selectChannelOptionFinished(result);
    }
}
