package com.netease.ntunisdk.base;

/**
 * Hands a queryMyAccountFinished result to the game's listener on the UI thread.
 */
final class QueryMyAccountUiTask implements Runnable {
    final SdkBase sdk;
    final AccountInfo result;

    QueryMyAccountUiTask(final SdkBase sdk, final AccountInfo result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        // Reads sdk.queryFriendListener when it runs, so it must be set by then.
        sdk.queryFriendListener.queryMyAccountFinished(result);
    }
}
