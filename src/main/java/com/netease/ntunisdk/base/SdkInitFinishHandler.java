/*
 * Final init listener. It sets endTimeA to the current time, uploads detect data of type 37 when
 * the code is 0 or 2 and type 7 otherwise, then forwards the unchanged code to the wrapped
 * listener.
 */
package com.netease.ntunisdk.base;

final class SdkInitFinishHandler implements OnFinishInitListener {

    final SdkBase sdk;
    final OnFinishInitListener listener;

    SdkInitFinishHandler(SdkBase sdk, OnFinishInitListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public final void finishInit(int code) {
        sdk.endTimeA = System.currentTimeMillis();
        UniSdkUtils.d("UniSDK Base", " ntInit code: " + code);
        if (code != 0 && code != 2) {
            SdkBase.uploadDetectData(sdk.getDetectData(7, code, ""));
        } else {
            SdkBase.uploadDetectData(sdk.getDetectData(37, code, ""));
        }
        listener.finishInit(code);
    }
}
