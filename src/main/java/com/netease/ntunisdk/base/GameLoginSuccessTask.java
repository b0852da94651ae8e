/*
 * After a game login, calls gameLoginSuccess, queryInventory and anonymousLogin in that order on
 * each SDK in sdkInstMap, then on the login SDK itself.
 */
package com.netease.ntunisdk.base;

final class GameLoginSuccessTask implements Runnable {

    final SdkBase sdk;

    GameLoginSuccessTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            SdkBase sdkBase = sdk.sdkInstMap.get(key);
            sdkBase.gameLoginSuccess();
            sdkBase.queryInventory();
            sdkBase.anonymousLogin();
        }
        sdk.gameLoginSuccess();
        sdk.queryInventory();
        sdk.anonymousLogin();
    }
}
