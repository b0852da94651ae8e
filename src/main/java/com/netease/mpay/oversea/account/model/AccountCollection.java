/*
 * Holds the accounts returned by an account lookup, with one credential per login channel, an
 * ordered list of channels and the most recently added nickname string; AccountLoginTask reads
 * this list and may rebuild it.
 */
package com.netease.mpay.oversea.account.model;

import android.support.annotation.Nullable;

import com.netease.mpay.oversea.common.model.BaseModel;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountCollection extends BaseModel {
    public HashMap<LoginChannel, Credential> accounts = new HashMap<>();
    public ArrayList<LoginChannel> accountTypes = new ArrayList<>();
    public String lastToken = "";

    /**
     * The map keeps one credential per channel, so adding a channel again overwrites its
     * credential, while the list gains a duplicate entry; lastToken always ends as the nickname
     * from the latest call.
     */
    public void addAccount(LoginChannel channel, String nickname, Credential credential) {
        accounts.put(channel, credential);
        accountTypes.add(channel);
        lastToken = nickname;
    }

    public boolean hasAccount(LoginChannel channel) {
        return (accounts != null && accounts.get(channel) != null);
    }

    @Nullable
    public String getToken(LoginChannel channel) {
        Credential credential = accounts != null ? accounts.get(channel) : null;
        return credential != null ? credential.token : null;
    }


    /**
     * Wraps the single token string stored for each channel in the accounts map.
     */
    public static class Credential {
        public String token;

        public Credential(String token) {
            this.token = token;
        }
    }
}
