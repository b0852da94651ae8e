package com.netease.ntunisdk.base;

/**
 * Hands a onQuestCompleted result to the game's listener on the UI thread.
 */
final class QuestCompletedUiTask implements Runnable {
    final SdkBase sdk;
    final String result;

    QuestCompletedUiTask(final SdkBase sdk, final String result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        // Reads sdk.questListener when it runs, so it must be set by then.
        sdk.questListener.onQuestCompleted(result);
    }
}
