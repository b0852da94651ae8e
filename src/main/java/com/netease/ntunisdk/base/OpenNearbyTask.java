/*
 * Opens the nearby view on the SdkBase if hasFeature reports FEATURE_HAS_NEARBY, else on the first
 * sdkInstMap instance in iteration order that does. Nothing opens when none has it.
 */
package com.netease.ntunisdk.base;

final class OpenNearbyTask implements Runnable
{
    final SdkBase sdk;

    OpenNearbyTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        if (this.sdk.hasFeature("FEATURE_HAS_NEARBY")) {
            this.sdk.openNearby();
            return;
        }
        for (final String s : this.sdk.sdkInstMap.keySet()) {
            final SdkBase sdkBase = this.sdk.sdkInstMap.get(s);
            if (sdkBase.hasFeature("FEATURE_HAS_NEARBY")) {
                sdkBase.openNearby();
                break;
            }
        }
    }
}
