package com.netease.ntunisdk.base;

/**
 * Hands a updateRankFinished result to the game's listener on the GL thread.
 */
final class UpdateRankGLTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    UpdateRankGLTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        sdk.queryRankListener.updateRankFinished(result);
    }
}
