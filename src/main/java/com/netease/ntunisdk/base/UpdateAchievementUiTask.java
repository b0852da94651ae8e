package com.netease.ntunisdk.base;

/**
 * Hands a updateAchievementFinished result to the game's listener on the UI thread.
 */
final class UpdateAchievementUiTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    UpdateAchievementUiTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        sdk.queryRankListener.updateAchievementFinished(result);
    }
}
