/*
 * Opens a store's SharedPreferences file, in multi-process mode on request.
 */
package com.netease.mpay.oversea.image;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A store kept in the preferences file prefName.
 */
public abstract class AbstractDataStore extends AuthProvider {
    protected SharedPreferences preferences;

    protected AbstractDataStore(Context context, String prefName, boolean multiProcess) {
        preferences = context.getSharedPreferences(prefName,
                multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    public void clear() {
        // apply empties the in-memory copy at once and writes the file in the background.
        preferences.edit().clear().apply();
    }
}
