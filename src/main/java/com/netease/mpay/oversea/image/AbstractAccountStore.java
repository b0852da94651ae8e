package com.netease.mpay.oversea.image;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A per-game store in preferences whose values are encrypted with the SDK's key.
 */
public abstract class AbstractAccountStore extends AuthProvider {
    protected String gameId;
    protected SharedPreferences preferences;
    protected byte[] cryptKey;

    protected AbstractAccountStore(Context context, String gameId) {
        this.gameId = gameId;
        // One preferences file per game, e.g. game "g1" uses netease_mpay_oversea_g1.
        preferences = context.getSharedPreferences("netease_mpay_oversea_" + gameId, Context.MODE_PRIVATE);
        // Every store derives the same key from the same seed, so what one instance encrypts
        // another can decrypt.
        cryptKey = makeKey("netease_mpay_oversea");
    }
}
