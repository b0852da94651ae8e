/*
 * Logs out through the "ngguest" instance when a guest login is active, otherwise through the
 * SdkBase itself; never both.
 */
package com.netease.ntunisdk.base;

final class LogoutTask implements Runnable
{
    final SdkBase sdk;

    LogoutTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        if (this.sdk.hasGuestLogined()) {
            // This assumes sdkInstMap holds an "ngguest" entry whenever hasGuestLogined is true.
            this.sdk.sdkInstMap.get("ngguest").logout();
            return;
        }
        this.sdk.logout();
    }
}
