/*
 * Opens the conversation view on each sdkInstMap instance before the base SDK, with no arguments
 * passed.
 */
package com.netease.ntunisdk.base;

final class ShowConversationTask implements Runnable {
    ShowConversationTask(SdkBase sdkBase) {
        sdk = sdkBase;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).showConversation();
        }
        sdk.showConversation();
    }

    final SdkBase sdk;
}
