/*
 * Adapts a StartupActivity finish listener to the StartupDialog finish-listener interface, passing
 * each finishListener call on when a target is set.
 */
package com.netease.ntunisdk.base;

final class StartupFinishDelegate implements StartupDialog.StartupFinishListener {
    final StartupActivity.StartupFinishListener listener;

    StartupFinishDelegate(StartupActivity.StartupFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public final void finishListener() {
        if (this.listener != null) {
            this.listener.finishListener();
        }

    }
}
