package com.netease.ntunisdk.base;

import java.util.List;

/**
 * Hands a queryRankFinished result to the game's listener on the GL thread.
 */
final class QueryRankGLTask implements Runnable {
    final SdkBase sdk;
    final List<AccountInfo> result;

    QueryRankGLTask(final SdkBase sdk, final List<AccountInfo> result) {
        this.sdk = sdk;
        this.result = result;
    }

    public final void run() {
        // Reads sdk.queryRankListener when it runs, so it must be set by then.
        sdk.queryRankListener.queryRankFinished(result);
    }
}
