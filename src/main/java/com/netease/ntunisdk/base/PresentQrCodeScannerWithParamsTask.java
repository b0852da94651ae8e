/*
 * Opens the QR-code scanner with a scan parameter and mode on every sdkInstMap instance and on the
 * base SDK.
 */
package com.netease.ntunisdk.base;

final class PresentQrCodeScannerWithParamsTask implements Runnable {
    PresentQrCodeScannerWithParamsTask(SdkBase sdkBase, String s, int i) {
        sdk = sdkBase;
        scanParam = s;
        scanMode = i;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            SdkBase sdkbase = sdk.sdkInstMap.get(key);
            // Each receiver gets the no-argument call first and the parameterized call right
            // after, so both forms run for every instance.
            sdkbase.presentQRCodeScanner();
            sdkbase.presentQRCodeScanner(scanParam, scanMode);
        }
        sdk.presentQRCodeScanner();
        sdk.presentQRCodeScanner(scanParam, scanMode);
    }

    final SdkBase sdk;
    final String scanParam;
    final int scanMode;
}
