/*
 * Opens the pause view on the SdkBase if its FEATURE_HAS_PAUSE_VIEW is non-zero. Otherwise it
 * opens on the first sdkInstMap instance in iteration order that has the property non-zero. At
 * most one view opens.
 */
package com.netease.ntunisdk.base;

final class OpenPauseViewTask implements Runnable
{
    final SdkBase sdk;

    OpenPauseViewTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        if (this.sdk.getPropInt("FEATURE_HAS_PAUSE_VIEW", 0) != 0) {
            this.sdk.openPauseView();
            return;
        }
        for (final String s : this.sdk.sdkInstMap.keySet()) {
            final SdkBase sdkBase = this.sdk.sdkInstMap.get(s);
            if (sdkBase.getPropInt("FEATURE_HAS_PAUSE_VIEW", 0) != 0) {
                sdkBase.openPauseView();
                break;
            }
        }
    }
}
