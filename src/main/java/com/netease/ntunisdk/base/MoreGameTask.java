/*
 * Calls moreGame on every SDK in sdkInstMap, then on the login SDK, but only where the
 * FEATURE_HAS_MOREGAME_BTN property is non-zero; a missing property counts as 0.
 */
package com.netease.ntunisdk.base;

final class MoreGameTask implements Runnable {

    final SdkBase sdk;

    MoreGameTask(SdkBase sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            SdkBase sdkBase = sdk.sdkInstMap.get(key);
            if (sdkBase.getPropInt("FEATURE_HAS_MOREGAME_BTN", 0) != 0) {
                sdkBase.moreGame();
            }
        }
        if (sdk.getPropInt("FEATURE_HAS_MOREGAME_BTN", 0) != 0) {
            sdk.moreGame();
        }
    }
}
