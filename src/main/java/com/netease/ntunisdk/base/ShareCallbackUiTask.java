package com.netease.ntunisdk.base;

/**
 * Hands a onShareFinished result to the game's listener on the UI thread.
 */
final class ShareCallbackUiTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    ShareCallbackUiTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        // Mirrors ShareCallbackGlTask; only the thread it is posted to differs.
        sdk.shareListener.onShareFinished(result);
    }
}
