package com.netease.ntunisdk.base;

/**
 * Hands a isDarenUpdatedFinished result to the game's listener on the UI thread.
 */
final class FriendCallbackUiTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    FriendCallbackUiTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    /**
     * The result is captured when the task is built; queryFriendListener must be non-null on run.
     */
    public final void run() {
        sdk.queryFriendListener.isDarenUpdatedFinished(result);
    }
}
