/*
 * Runs after each download of a two-stage fetch. When an md5-stage callback gets a non-empty
 * result, it downloads featureUrl again with a new callback whose md5Stage is false.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;

/**
 * The real-name feature download: first the md5, then the feature JSON itself.
 */
final class RealNameFeatureCallback implements WgetDoneCallback {
    private final SdkBase sdk;
    private final String featureUrl;
    private final boolean md5Stage;
    /**
     * The listener is passed to the next callback unchanged and is never called here.
     */
    private final RealNameUpdate.RealNameUpdateListener listener;

    RealNameFeatureCallback(SdkBase sdk, String featureUrl, boolean md5Stage,
                            RealNameUpdate.RealNameUpdateListener listener) {
        this.sdk = sdk;
        this.featureUrl = featureUrl;
        this.md5Stage = md5Stage;
        this.listener = listener;
    }

    @Override
    public void ProcessResult(String result) {
        // Every result is logged, from both stages.
        UniSdkUtils.d("UniSDK RealNameUpdate", "result:" + result);
        // TextUtils.isEmpty treats null like "", so a failed or blank md5 result stops the chain.
        // A second-stage callback only logs.
        if (md5Stage && !TextUtils.isEmpty(result)) {
            NetUtil.wgetIncludeNewLine(featureUrl, new RealNameFeatureCallback(sdk, featureUrl, false, listener));
        }
    }
}
