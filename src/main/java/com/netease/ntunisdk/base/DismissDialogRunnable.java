/*
 * Dismisses the shared StartupDialog instance's splash dialog, but only while it is still showing.
 */
package com.netease.ntunisdk.base;

final class DismissDialogRunnable implements Runnable {
    @Override
    public final void run() {
        if (StartupDialog.instance.splashDialog.isShowing()) {
            StartupDialog.instance.splashDialog.dismiss();
        }

    }
}
