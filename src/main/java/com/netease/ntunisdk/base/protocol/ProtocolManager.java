/*
 * Entry point for showing the protocol dialog. The constructor builds the dialog and a provider
 * over the same activity, and the load and refresh tasks read these package-private fields
 * directly. showProtocol keys the dialog by uid and then loads on a new thread through
 * ProtocolLoadTask. getProtocolInfo returns whatever texts the provider's last updateProtocol
 * left, which is null before any load or when no complete text set was found.
 */
package com.netease.ntunisdk.base.protocol;

import android.app.Activity;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;
import com.netease.ntunisdk.base.protocol.data.ProtocolTextInfo;
import com.netease.ntunisdk.base.protocol.view.ProtocolPageDialog;

/**
 * 展示协议窗口
 *
 */
public final class ProtocolManager {

    /*package*/ Activity activity;
    /*package*/ ProtocolPageDialog dialog;
    /*package*/ ProtocolProvider provider;

    public ProtocolManager(Activity activity) {
        this.activity = activity;
        this.dialog = new ProtocolPageDialog(activity, this);
        this.provider = new ProtocolProvider(activity);
    }

    public final ProtocolTextInfo getProtocolInfo() {
        return provider.getInfo();
    }

    public final void handleConfigurationChanged() {
        UniSdkUtils.i("UniSDK-protocol-manager", "handleOnConfigurationChanged");
        final ProtocolPageDialog dialog = this.dialog;
        if (dialog != null) dialog.reload();
    }

    public final void showProtocol(String uid, boolean forceConfirm) {
        UniSdkUtils.i("UniSDK-protocol-manager", "showProtocol >> uid = " + uid);
        dialog.setProtocolKey(uid);
        new Thread(new ProtocolLoadTask(this, forceConfirm, uid)).start();
    }

    public final void saveConfirmByUid(String uid) {
        provider.saveConfirmForUid(uid);
    }

}
