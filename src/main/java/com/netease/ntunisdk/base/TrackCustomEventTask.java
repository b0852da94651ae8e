/*
 * Routes one custom event either to the ngadvert instance alone or to every instance plus the base
 * SDK.
 */
package com.netease.ntunisdk.base;

final class TrackCustomEventTask implements Runnable {
    TrackCustomEventTask(SdkBase sdkBase, String s, String s1) {
        sdk = sdkBase;
        eventName = s;
        eventParams = s1;
    }

    @Override
    public final void run() {
        // When an ngadvert key is present, only that instance gets the event, and the base SDK and
        // the other instances are skipped; an empty map also falls into the broadcast branch.
        if (sdk.sdkInstMap.isEmpty() || !sdk.sdkInstMap.containsKey("ngadvert")) {
            for (String key : sdk.sdkInstMap.keySet()) {
                sdk.sdkInstMap.get(key).trackCustomEvent(eventName, eventParams);
            }
            sdk.trackCustomEvent(eventName, eventParams);
        } else {
            UniSdkUtils.d("UniSDK Base", "call ngadvert");
            sdk.sdkInstMap.get("ngadvert").trackCustomEvent(eventName, eventParams);
        }
    }

    final SdkBase sdk;
    final String eventName;
    final String eventParams;
}
