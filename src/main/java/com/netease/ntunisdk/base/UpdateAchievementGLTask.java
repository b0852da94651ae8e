package com.netease.ntunisdk.base;

/**
 * Hands a updateAchievementFinished result to the game's listener on the GL thread.
 */
final class UpdateAchievementGLTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    UpdateAchievementGLTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        sdk.queryRankListener.updateAchievementFinished(result);
    }
}
