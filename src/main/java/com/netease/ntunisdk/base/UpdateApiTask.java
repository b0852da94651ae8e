/*
 * Forwards an API name and its parameter to updateApi on every sdkInstMap instance, then on the
 * base SDK.
 */
package com.netease.ntunisdk.base;

final class UpdateApiTask implements Runnable {
    UpdateApiTask(SdkBase sdkBase, String s, String s1) {
        sdk = sdkBase;
        param = s;
        apiName = s1;
    }
    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            // The constructor takes (param, apiName), but updateApi receives them as (apiName,
            // param).
            sdk.sdkInstMap.get(key).updateApi(apiName, param);
        }
        sdk.updateApi(apiName, param);
    }

    final SdkBase sdk;
    final String param;
    final String apiName;
}
