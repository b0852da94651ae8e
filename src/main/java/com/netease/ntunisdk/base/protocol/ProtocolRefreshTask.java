/*
 * Posted to the UI thread after a successful load; it shows the dialog in the requested mode
 * unless it is already showing.
 */
package com.netease.ntunisdk.base.protocol;

final class ProtocolRefreshTask implements Runnable {
    final ProtocolLoadTask loadTask;

    ProtocolRefreshTask(ProtocolLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public final void run() {
        if (!loadTask.manager.dialog.isShowing()) {
            loadTask.manager.dialog.show(loadTask.showCompact);
        }
    }
}
