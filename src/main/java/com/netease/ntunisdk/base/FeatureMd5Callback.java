/*
 * Handles the reply of the features md5 request. A non-empty reply starts a line-preserving
 * download of the feature URL, with the md5 reply handed to a FeatureUpdateCallback. An empty
 * reply skips the update and, unless silent, flushes pending function calls through
 * FeatureUpdater.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;

final class FeatureMd5Callback implements WgetDoneCallback {

    private SdkBase sdk;
    private String featureUrl;
    private boolean silent;

    public FeatureMd5Callback(SdkBase sdk, String featureUrl, boolean silent) {
        this.sdk = sdk;
        this.featureUrl = featureUrl;
        this.silent = silent;
    }

    @Override
    public final void ProcessResult(String result) {
        UniSdkUtils.d("UniSDK FeatureUpdate", "features md5 api result:" + result);
        if (!TextUtils.isEmpty(result)) {
            UniSdkUtils.d("UniSDK FeatureUpdate", "feature url:" + featureUrl);
            NetUtil.wgetIncludeNewLine(featureUrl, new FeatureUpdateCallback(sdk, result, silent));
        } else if (!silent) {
            FeatureUpdater.flushPendingFuncCalls(sdk);
        }
    }
}
