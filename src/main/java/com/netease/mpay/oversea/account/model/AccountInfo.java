/*
 * Carries one signed-in account's identity, session data and linked channels, as returned by a
 * login request.
 */
package com.netease.mpay.oversea.account.model;

import com.netease.mpay.oversea.common.model.BaseModel;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import java.util.ArrayList;

public class AccountInfo extends BaseModel {
    public String uid;
    public String token;
    public String userName;
    public String sessionId;
    public ArrayList<LoginChannel> accountTypes;
    /**
     * The constructor never sets this field, so it stays UNKNOWN until LoginTask assigns it after
     * a fetch or when it promotes a guest-only account.
     */
    public LoginChannel accountType = LoginChannel.UNKNOWN;
    public String avatarUrl;
    public int expireTime;
    public String ticket;


    /**
     * Stores the given list reference as it is, so later changes the caller makes to that list
     * show up here too.
     */
    public AccountInfo(String uid, String token, String userName, String sessionId, String ticket,
                       String avatarUrl, int expireTime,
                       ArrayList<LoginChannel> accountTypes) {
        this.uid = uid;
        this.token = token;
        this.userName = userName;
        this.sessionId = sessionId;
        this.accountTypes = accountTypes;
        this.avatarUrl = avatarUrl;
        this.expireTime = expireTime;
        this.ticket = ticket;
    }
}
