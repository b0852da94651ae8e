/*
 * Runnable wrapper that calls queryAvailablesInvitees on the held SDK instance when run.
 */
package com.netease.ntunisdk.base;

final class QueryInviteesTask implements Runnable {

    final SdkBase sdk;

    QueryInviteesTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        sdk.queryAvailablesInvitees();
    }
}
