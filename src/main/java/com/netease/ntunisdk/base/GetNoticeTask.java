/*
 * Calls getNotice with the captured refresh flag on each instance in sdkInstMap and then on the
 * base SDK.
 */
package com.netease.ntunisdk.base;

final class GetNoticeTask implements Runnable {
    GetNoticeTask(SdkBase sdkBase, boolean flag) {
        sdk = sdkBase;
        refresh = flag;
    }

	@Override
	public final void run() {
		for (String key : sdk.sdkInstMap.keySet()) {
			sdk.sdkInstMap.get(key).getNotice(refresh);
		}
		sdk.getNotice(refresh);
	}

	final SdkBase sdk;
	final boolean refresh;
}
