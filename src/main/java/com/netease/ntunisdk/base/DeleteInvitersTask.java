/*
 * Defers deleteInviters on the base SDK with the captured list; instances in sdkInstMap are not
 * called.
 */
package com.netease.ntunisdk.base;

import java.util.List;

final class DeleteInvitersTask implements Runnable {
    DeleteInvitersTask(SdkBase sdkBase, List list) {
        sdk = sdkBase;
        inviters = list;
    }

    @Override
    public final void run() {
        sdk.deleteInviters(inviters);
    }

    final SdkBase sdk;
    final List inviters;
}
