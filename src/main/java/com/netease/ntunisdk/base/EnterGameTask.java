/*
 * Runnable that hands the role and server given at construction to onEnterGame on the SdkBase's
 * receive-message listener.
 */
package com.netease.ntunisdk.base;

final class EnterGameTask implements Runnable
{
    final SdkBase sdk;
    final String gameRole;
    final String gameServer;

    /**
     * Captures the values at construction, so the listener sees them as they were when the task
     * was built.
     */
    EnterGameTask(final SdkBase sdk, final String gameRole, final String gameServer) {
        this.sdk = sdk;
        this.gameRole = gameRole;
        this.gameServer = gameServer;
    }

    public final void run() {
        sdk.receiveMsgListener.onEnterGame(this.gameRole, this.gameServer);
    }
}
