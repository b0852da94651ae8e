/*
 * Holds an SDK instance and a friend uid, and when run hands that uid to applyFriend on the same
 * instance.
 */
package com.netease.ntunisdk.base;

final class ApplyFriendTask implements Runnable {

    final SdkBase sdk;
    final String friendUid;

    ApplyFriendTask(SdkBase sdk, String friendUid) {
        this.sdk = sdk;
        this.friendUid = friendUid;
    }

    @Override
    public final void run() {
        sdk.applyFriend(friendUid);
    }
}
