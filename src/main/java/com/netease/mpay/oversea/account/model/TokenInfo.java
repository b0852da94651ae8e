/*
 * Read-only holder for a user id, a token and the linked login channels, set once in the
 * constructor and exposed through getters; the channel list is the same reference the caller
 * passed.
 */
package com.netease.mpay.oversea.account.model;

import com.netease.mpay.oversea.common.model.BaseModel;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import java.util.ArrayList;

public class TokenInfo extends BaseModel {
    private String uid;
    private ArrayList<LoginChannel> accountTypes;
    private String token;

    public TokenInfo(String uid,String token, ArrayList<LoginChannel> accountTypes){
        this.accountTypes = accountTypes;
        this.uid = uid;
        this.token = token;
    }

    public String getUid(){
        return this.uid;
    }

    public ArrayList<LoginChannel> getAccountTypes(){
        return this.accountTypes;
    }

    public String getToken(){
        return this.token;
    }
}
