package com.netease.mpay.oversea.cache;

import android.content.Context;

import com.netease.mpay.oversea.image.AbstractAccountStore;

/**
 * Store of the game's role data (ProviderHub's ROLE provider).
 */
public class LoginDataStore extends AbstractAccountStore {
    public LoginDataStore(Context context, String gameId) {
        super(context, gameId);
    }
}
