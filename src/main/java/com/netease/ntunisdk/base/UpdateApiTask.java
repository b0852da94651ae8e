package com.netease.ntunisdk.base;

final class UpdateApiTask implements Runnable {
    UpdateApiTask(SdkBase sdkBase, String s, String s1) {
        sdk = sdkBase;
        param = s;
        apiName = s1;
    }
    @Override
    public final void run() {
        // each sub-SDK receives its own map key as the api name
        for (String key : sdk.sdkInstMap.keySet()) {
            // Each sub-SDK receives its own map key as the api name, not apiName; only the main
            // SDK receives apiName.
            sdk.sdkInstMap.get(key).updateApi(key, param);
        }
        sdk.updateApi(apiName, param);
    }

    final SdkBase sdk;
    final String param;
    final String apiName;
}
