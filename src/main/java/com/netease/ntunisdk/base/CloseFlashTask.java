/*
 * Closes the startup flash screen through StartupDialog when run; run() does not use the stored
 * sdk.
 */
package com.netease.ntunisdk.base;

final class CloseFlashTask implements Runnable {
    CloseFlashTask(SdkBase sdkBase) {
        sdk = sdkBase;
    }

    @Override
    public final void run() {
        StartupDialog.ntCloseFlash();
    }

    final SdkBase sdk;
}
