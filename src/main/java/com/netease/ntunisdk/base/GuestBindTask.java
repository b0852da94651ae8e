/*
 * When a guest login has happened, binds through the ngguest entry of sdkInstMap; otherwise it
 * calls guestBind on the SDK itself.
 */
package com.netease.ntunisdk.base;

final class GuestBindTask implements Runnable {

    final SdkBase sdk;

    GuestBindTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        if (sdk.hasGuestLogined()) {
            sdk.sdkInstMap.get("ngguest").guestBind();
        } else {
            sdk.guestBind();
        }
    }
}
