/*
 * Runnable wrapper that calls queryFriendListInGame on the held SDK instance when run.
 */
package com.netease.ntunisdk.base;

final class QueryFriendListInGameTask implements Runnable {

    final SdkBase sdk;

    QueryFriendListInGameTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        sdk.queryFriendListInGame();
    }
}
