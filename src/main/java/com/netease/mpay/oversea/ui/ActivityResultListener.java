package com.netease.mpay.oversea.ui;

import android.content.Intent;

/**
 * What a channel provider wants from the page hosting its login: the screen results and the page's
 * lifecycle. Each provider overrides the calls it needs.
 */
public abstract class ActivityResultListener {
    /**
     * Each default does nothing, so a provider overrides only the events it uses.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    /** true when the provider handled the key. */
    public boolean onBackPressed() {
        // With false, the page goes on with its own back handling; BaseLoginPage cancels the
        // login.
        return false;
    }

    public void onDestroy() {
    }
}
