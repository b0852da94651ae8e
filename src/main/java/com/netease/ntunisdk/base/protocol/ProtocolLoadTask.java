/*
 * Runs on a worker thread started by ProtocolManager.showProtocol. It refreshes the cached
 * protocol data and decides whether the dialog is needed. It then parses the stored protocol HTML
 * and hands the text and its link spans to the dialog, before posting ProtocolRefreshTask to the
 * UI thread to show it. When the dialog is not needed, the text is empty or parsing throws, it
 * posts ProtocolFallbackTask to the UI thread instead and shows nothing.
 */
package com.netease.ntunisdk.base.protocol;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.netease.ntunisdk.base.UniSdkUtils;

final class ProtocolLoadTask implements Runnable {
    final ProtocolManager manager;
    final boolean showCompact;
    final String uid;

    ProtocolLoadTask(ProtocolManager manager, boolean showCompact, String uid) {
        this.manager = manager;
        this.showCompact = showCompact;
        this.uid = uid;
    }

    @Override
    public final void run() {
        // Must come first: it sets the provider's protocolId, which both needsConfirmByUid and
        // getProtocolText use to build their preference keys and file names.
        manager.provider.updateProtocol();

        // showCompact forces display; otherwise the dialog is shown only when this uid has no
        // stored confirmation matching the current id and version.
        if (showCompact || manager.provider.needsConfirmByUid(uid)) {
            try {
                String text = manager.provider.getProtocolText();
                if (TextUtils.isEmpty(text)) {
                    UniSdkUtils.i("UniSDK-protocol-manager", "empty  ProtocolText");
                    manager.activity.runOnUiThread(new ProtocolFallbackTask(manager));
                    return;
                }

                Spanned content = Html.fromHtml(text.trim());
                // Every link span over the whole parsed text is collected and passed to the dialog
                // together with the text.
                URLSpan[] us = content.getSpans(0, content.length(), URLSpan.class);

                manager.dialog.setText2(content);
                manager.dialog.setUrlSpans(us);
            } catch (Exception e) {
                UniSdkUtils.e("UniSDK-protocol-manager", "text fromHtml Exception : " + e.getMessage());
                manager.activity.runOnUiThread(new ProtocolFallbackTask(manager));
            }
        } else {
            UniSdkUtils.i("UniSDK-protocol-manager", "no need showCompactView ");
            manager.activity.runOnUiThread(new ProtocolFallbackTask(manager));
            return;
        }

        manager.activity.runOnUiThread(new ProtocolRefreshTask(this));
    }
}
