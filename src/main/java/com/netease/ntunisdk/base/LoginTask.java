/*
 * Starts a login when run, first setting anonymousLoginTime to the current time. After an earlier
 * guest login the ngguest instance handles the login; otherwise the SDK itself does. startThreadId
 * is only logged.
 */
package com.netease.ntunisdk.base;

final class LoginTask implements Runnable {

    final long startThreadId;
    final SdkBase sdk;

    LoginTask(SdkBase sdk, long startThreadId) {
        this.sdk = sdk;
        this.startThreadId = startThreadId;
    }

    @Override
    public final void run() {
        UniSdkUtils.d("UniSDK Base", "cur thread:" + startThreadId + ",ui thread:" + Thread.currentThread().getId());
        sdk.anonymousLoginTime = System.currentTimeMillis();
        if (sdk.hasGuestLogined()) {
            sdk.sdkInstMap.get("ngguest").login();
        } else {
            sdk.login();
        }
    }
}
