/*
 * Switches account on the SdkBase when its FEATURE_HAS_SWITCH_ACCOUNT prop is non-zero. Otherwise
 * it uses the first sdkInstMap instance, in iteration order, for which hasFeature reports that
 * feature. The SdkBase is tested with getPropInt, the instances with hasFeature.
 */
package com.netease.ntunisdk.base;

final class SwitchAccountTask implements Runnable
{
    final SdkBase sdk;

    SwitchAccountTask(final SdkBase sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        if (this.sdk.getPropInt("FEATURE_HAS_SWITCH_ACCOUNT", 0) != 0) {
            this.sdk.switchAccount();
            return;
        }
        for (final String s : this.sdk.sdkInstMap.keySet()) {
            final SdkBase sdkBase = this.sdk.sdkInstMap.get(s);
            if (sdkBase.hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
                sdkBase.switchAccount();
                break;
            }
        }
    }
}
