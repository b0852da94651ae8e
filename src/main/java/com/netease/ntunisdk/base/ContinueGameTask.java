/*
 * Runnable that, when run, tells the SdkBase's continue listener to continue the game.
 */
package com.netease.ntunisdk.base;

final class ContinueGameTask implements Runnable
{
    final SdkBase sdk;

    ContinueGameTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        sdk.continueListener.continueGame();
    }
}
