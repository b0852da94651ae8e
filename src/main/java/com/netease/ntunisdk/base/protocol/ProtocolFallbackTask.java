package com.netease.ntunisdk.base.protocol;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * Posted to the UI thread when no dialog is shown (empty text, unparsable text, or no confirmation
 * needed). The game hears the same callback a dialog closed with the confirm button gives (0);
 * nothing is saved as accepted.
 */
final class ProtocolFallbackTask implements Runnable {
    final ProtocolManager manager;

    ProtocolFallbackTask(ProtocolManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // The code is 0 whatever the reason no dialog was shown, so the game cannot tell this path
        // from a confirm press; only the log line marks it.
        UniSdkUtils.i("UniSDK-protocol-manager", "protocol dialog not shown, protocolFinish(0)");
        ((SdkBase) SdkMgr.getInst()).protocolFinish(0);
    }
}
