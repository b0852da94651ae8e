package com.netease.ntunisdk.base;

/**
 * Hands a updateRankFinished result to the game's listener on the UI thread.
 */
final class UpdateRankUiTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    UpdateRankUiTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        sdk.queryRankListener.updateRankFinished(result);
    }
}
