package com.netease.mpay.oversea.cache;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.image.AbstractAccountStore;
import com.netease.mpay.oversea.provider.codec.DataCodec;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;

/**
 * The game's current login, encrypted in preferences, and the channel of the last login, which
 * outlives a logout.
 */
public class LoginInfoStore extends AbstractAccountStore {
    private static LoginInfoStore instance;

    private LoginInfoStore(Context context, String gameId) {
        super(context, gameId);
    }

    public static synchronized LoginInfoStore getInstance(Context context, String gameId) {
        // There is one shared instance, and asking for another game id replaces it. A holder of
        // the old one keeps the old game's store.
        if (instance == null || !TextUtils.equals(instance.gameId, gameId)) {
            // The application context is kept, so the static field never holds an Activity.
            instance = new LoginInfoStore(context.getApplicationContext(), gameId);
        }
        return instance;
    }

    public synchronized LoginInfo getLoginInfo() {
        byte[] data = decrypt(cryptKey, DataCodec.decode(preferences.getString("login", null)));
        return data == null ? null : LoginInfo.fromBytes(data);
    }

    public LoginInfo getCurrentLogin() {
        return getLoginInfo();
    }

    /**
     * A null info is ignored and clears nothing; use clearLoginInfo for that. Each save also
     * records the login's channel id as the last channel.
     */
    public synchronized void saveLoginInfo(LoginInfo info) {
        if (info == null) {
            return;
        }
        preferences.edit()
                .putString("login", DataCodec.encode(encrypt(cryptKey, info.toBytes())))
                .putInt("last_channel", info.loginType.getId())
                .apply();
    }

    public synchronized void clearLoginInfo() {
        // Only the login is removed; last_channel stays, so getLastLoginChannel still answers
        // after a logout.
        preferences.edit().remove("login").apply();
    }

    /** The guest account on this device: the stored login's, when it is a guest login. */
    public String getGuestUid() {
        LoginInfo info = getLoginInfo();
        // Gives null when no login is stored or the stored login is not a guest login.
        return info != null && LoginChannel.GUEST == info.loginType ? info.uid : null;
    }

    /** Picks the stored login's type again from its bound channels. */
    public synchronized void refresh() {
        // The read and the save happen under the same lock, so no other save can slip between
        // them.
        LoginInfo info = getLoginInfo();
        if (info != null) {
            info.refreshLoginType();
            saveLoginInfo(info);
        }
    }

    public LoginChannel getLastLoginChannel() {
        // Reads channel id 0 when no login has ever been saved.
        return LoginChannel.fromId(preferences.getInt("last_channel", 0));
    }
}
