/*
 * Opens the manager on the SdkBase when its FEATURE_HAS_MANAGER is non-zero. Otherwise it opens on
 * the first sdkInstMap instance, in iteration order, that has it. If none has it, nothing opens.
 */
package com.netease.ntunisdk.base;

final class OpenManagerTask implements Runnable
{
    final SdkBase sdk;

    OpenManagerTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        if (sdk.getPropInt("FEATURE_HAS_MANAGER", 0) != 0) {
            this.sdk.openManager();
            return;
        }
        for (final String s : this.sdk.sdkInstMap.keySet()) {
            final SdkBase sdkBase = this.sdk.sdkInstMap.get(s);
            if (sdkBase.getPropInt("FEATURE_HAS_MANAGER", 0) != 0) {
                sdkBase.openManager();
                break;
            }
        }
    }
}
