/*
 * Stores a BindState in the game's preferences as one bit field plus a set of visited entries. It
 * reads the state back with the same bit layout.
 */
package com.netease.mpay.oversea.cache;

import java.util.HashSet;

import android.content.Context;

import com.netease.mpay.oversea.image.AbstractAccountStore;
import com.netease.mpay.oversea.provider.model.BindState;

/**
 * Keeps the game's BindState; a game with none saved yet is a fresh install.
 */
public class BindStateRepository extends AbstractAccountStore {
    public BindStateRepository(Context context, String gameId) {
        super(context, gameId);
    }

    public static boolean isFreshInstall(Context context, String gameId) {
        return !new BindStateRepository(context, gameId).preferences.contains("bind_state");
    }

    public BindState getBindState() {
        BindState state = new BindState();
        // Bits: 1 enabled, 2 checked, 4 firstLogin, 8 permissionRequested. With nothing saved, the
        // default 4 makes only firstLogin true.
        int bits = preferences.getInt("bind_state", 1 << 2);
        state.enabled = (bits & 1) != 0;
        state.checked = (bits & 2) != 0;
        state.firstLogin = (bits & 4) != 0;
        state.permissionRequested = (bits & 8) != 0;
        // Copied, because the set that preferences return must not be modified.
        state.visited = new HashSet<>(preferences.getStringSet("bind_visited", new HashSet<String>()));
        return state;
    }

    public void saveBindState(BindState state) {
        // Example: enabled and checked only gives 1|2 = 3.
        int bits = (state.enabled ? 1 : 0) | (state.checked ? 2 : 0) | (state.firstLogin ? 4 : 0)
                | (state.permissionRequested ? 8 : 0);
        preferences.edit().putInt("bind_state", bits).putStringSet("bind_visited", new HashSet<>(state.visited)).apply();
    }
}
