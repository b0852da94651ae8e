/*
 * Wraps a caller's init listener. It records when init finished, reacts to the result code, then
 * always forwards the same code to the wrapped callback.
 */
package com.netease.ntunisdk.base;

final class InitFinishListener implements OnFinishInitListener
{
    final SdkBase sdk;
    final OnFinishInitListener callback;

    InitFinishListener(final SdkBase sdk, final OnFinishInitListener callback) {
        this.sdk = sdk;
        this.callback = callback;
    }

    public final void finishInit(final int n) {
        // endTimeA is set before any other step, so it marks the moment the init result came in.
        sdk.endTimeA = System.currentTimeMillis();
        UniSdkUtils.d("UniSDK Base", " ntInit code: " + n);
        // Codes 0 and 2 show the second startup dialog and upload detect data with code 37. Any
        // other code uploads with code 7 and shows no dialog.
        if (n == 0 || n == 2) {
            UniSdkUtils.d("UniSDK Base", "StartupDialog.popStartupSecond");
            StartupDialog.popStartupSecond(sdk.myCtx, new StartupDialog.OnClickSplashFinishListener() {
                public final void onClickSplash() {
                    // A click on the splash is routed back to SdkBase.onClickSplashDone.
                    sdk.onClickSplashDone();
                }
            });
            SdkBase.uploadDetectData(sdk.getDetectData(37, n, ""));
        }
        else {
            SdkBase.uploadDetectData(sdk.getDetectData(7, n, ""));
        }
        // The wrapped callback runs last, after the dialog request and the detect upload.
        callback.finishInit(n);
    }
}
