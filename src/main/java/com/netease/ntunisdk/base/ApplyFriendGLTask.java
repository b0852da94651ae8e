package com.netease.ntunisdk.base;

/**
 * Hands a applyFriendFinished result to the game's listener on the GL thread.
 */
final class ApplyFriendGLTask implements Runnable {
    final SdkBase sdk;
    final boolean result;

    ApplyFriendGLTask(final SdkBase sdk, final boolean result) {
        this.sdk = sdk;
        this.result = result;
    }

    /**
     * The result is fixed at construction; queryFriendListener must be set when this runs.
     */
    public final void run() {
        sdk.queryFriendListener.applyFriendFinished(result);
    }
}
