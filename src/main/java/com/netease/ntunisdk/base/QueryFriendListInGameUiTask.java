package com.netease.ntunisdk.base;

import java.util.List;

/**
 * Hands a queryFriendListInGameFinished result to the game's listener on the UI thread.
 */
final class QueryFriendListInGameUiTask implements Runnable {
    final SdkBase sdk;
    final List<AccountInfo> result;

    QueryFriendListInGameUiTask(final SdkBase sdk, final List<AccountInfo> result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        // Reads sdk.queryFriendListener when it runs, so that listener must be non-null by then.
        sdk.queryFriendListener.queryFriendListInGameFinished(result);
    }
}
