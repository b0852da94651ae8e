/*
 * Gives the same user identifier to every instance in sdkInstMap and then to the base SDK, so all
 * receivers get one identifier.
 */
package com.netease.ntunisdk.base;

final class SetUserIdentifierTask implements Runnable {
    SetUserIdentifierTask(SdkBase sdkBase, String s) {
        sdk = sdkBase;
        userIdentifier = s;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).setUserIdentifier(userIdentifier);
        }
        sdk.setUserIdentifier(userIdentifier);
    }

    final SdkBase sdk;
    final String userIdentifier;
}
