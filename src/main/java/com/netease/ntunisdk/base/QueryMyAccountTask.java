/*
 * Runnable wrapper that calls queryMyAccount on the held SDK instance when run.
 */
package com.netease.ntunisdk.base;

final class QueryMyAccountTask implements Runnable {

    final SdkBase sdk;

    QueryMyAccountTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        sdk.queryMyAccount();
    }
}
