/*
 * Adapts the dialog's finish callback to a StartupActivity listener, with the same null-tolerant
 * forwarding as StartupFinishDelegate.
 */
package com.netease.ntunisdk.base;

final class StartupFinishForwarder implements StartupDialog.StartupFinishListener {
    final StartupActivity.StartupFinishListener listener;

    StartupFinishForwarder(StartupActivity.StartupFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public final void finishListener() {
        if (this.listener != null) {
            this.listener.finishListener();
        }

    }
}
