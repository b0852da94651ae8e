/*
 * Opens the exit view through the first provider that has FEATURE_EXIT_VIEW set non-zero. The
 * search order is the SdkBase itself, then the instance keyed by the IMSI channel, then every
 * sdkInstMap instance in map iteration order. At most one view opens, and none if no provider has
 * the feature.
 */
package com.netease.ntunisdk.base;

final class OpenExitViewTask implements Runnable
{
    final SdkBase sdk;

    OpenExitViewTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        if (sdk.getPropInt("FEATURE_EXIT_VIEW", 0) != 0) {
            sdk.openExitView();
            return;
        }
        final String channelByImsi = sdk.getChannelByImsi();
        SdkBase sdkBase = sdk.sdkInstMap.get(channelByImsi);
        // "mm_10086" with no instance of its own falls back to the "g_10086" entry.
        if (sdkBase == null && "mm_10086".equals(channelByImsi)) {
            sdkBase = sdk.sdkInstMap.get("g_10086");
        }
        if (sdkBase != null && sdkBase.getPropInt("FEATURE_EXIT_VIEW", 0) != 0) {
            sdkBase.openExitView();
            return;
        }
        // The IMSI instance may be checked again here if it lacks the feature; the first match in
        // iteration order wins.
        for (final String s : sdk.sdkInstMap.keySet()) {
            final SdkBase base = sdk.sdkInstMap.get(s);
            if (base.getPropInt("FEATURE_EXIT_VIEW", 0) != 0) {
                base.openExitView();
                break;
            }
        }
    }
}
