/*
 * Runnable wrapper that calls queryFriendList on the held SDK instance when run.
 */
package com.netease.ntunisdk.base;

final class QueryFriendListTask implements Runnable {

    final SdkBase sdk;

    QueryFriendListTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        sdk.queryFriendList();
    }
}
