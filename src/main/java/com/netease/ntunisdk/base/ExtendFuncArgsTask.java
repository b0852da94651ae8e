/*
 * Broadcasts one extendFunc call, by method name and argument array, to every login instance, then
 * every other instance, and last to the SdkBase itself. The same args array object goes to every
 * receiver.
 */
package com.netease.ntunisdk.base;

final class ExtendFuncArgsTask implements Runnable
{
    final SdkBase sdk;
    final long startTime;
    final String methodName;
    final Object[] args;

    ExtendFuncArgsTask(final SdkBase sdk, final long startTime, final String methodName, final Object[] args) {
        this.sdk = sdk;
        this.startTime = startTime;
        this.methodName = methodName;
        this.args = args;
    }

    public final void run() {
        // startTime is printed beside the id of the thread running the task, for comparing the two
        // in logs.
        UniSdkUtils.d("UniSDK Base", "cur thread:" + startTime + ",ui thread:" + Thread.currentThread().getId());
        // Login instances are called before sdkInstMap instances, each group in its map's
        // iteration order.
        for (final String s : sdk.loginSdkInstMap.keySet()) {
            sdk.loginSdkInstMap.get(s).extendFunc(methodName, args);
        }
        for (final String s : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(s).extendFunc(methodName, args);
        }
        sdk.extendFunc(methodName, args);
    }
}
