/*
 * Holds the four dialog texts that ProtocolProvider loads from cache or from the descriptor. It
 * also carries two flags recording whether the descriptor URL was one of the legacy v36 or v39
 * addresses.
 */
package com.netease.ntunisdk.base.protocol.data;

import android.text.TextUtils;

public final class ProtocolTextInfo {

    public String title;
    public String confirmText;
    public String acceptText;
    public String rejectText;

    public boolean legacyV36;
    public boolean legacyV39;

    @Override
    public final String toString() {
        return "GlobalInfo{" +
                "title='" + title + '\'' +
                ", confirm='" + confirmText + '\'' +
                ", accept='" + acceptText + '\'' +
                ", reject='" + rejectText + '\'' +
                '}';
    }

    /**
     * True when any of the four texts is null or empty; ProtocolProvider then discards the whole
     * set.
     */
    public final boolean isIncomplete() {
        return TextUtils.isEmpty(title)
                || TextUtils.isEmpty(confirmText)
                || TextUtils.isEmpty(acceptText)
                || TextUtils.isEmpty(rejectText);
    }

}
