/*
 * Opens the QR-code scanner on each instance in sdkInstMap, then on the base SDK, using the
 * no-argument form.
 */
package com.netease.ntunisdk.base;

final class PresentQrCodeScannerTask implements Runnable {
    PresentQrCodeScannerTask(SdkBase sdkBase) {
        sdk = sdkBase;
    }

    @Override
    public final void run() {
        for (String key : sdk.sdkInstMap.keySet()) {
            sdk.sdkInstMap.get(key).presentQRCodeScanner();
        }
        sdk.presentQRCodeScanner();
    }

    final SdkBase sdk;
}
