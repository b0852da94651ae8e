package com.netease.mpay.oversea.login;

import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import java.util.ArrayList;

/**
 * What a login sends: the channel, the caller's uid/token, the uid of the user logged in on the
 * device (the user a bind links to), whether the result is saved, the mode, and the channel's
 * parameters.
 */
public class LoginRequest {
    public LoginChannel channel;
    public String uid;
    public String token;
    /**
     * AccountLoginRequest sends it only in BIND_USER and API_BIND modes.
     */
    public String loggedInUid;
    public boolean saveLoginInfo;
    public boolean autoLogin;
    public LoginMode loginMode;
    public ArrayList<LoginParam> params;

    public static LoginRequest create(LoginChannel channel, String uid, String token, String loggedInUid, boolean save,
                                      LoginMode mode, ArrayList<LoginParam> params) {
        LoginRequest r = new LoginRequest();
        r.channel = channel;
        r.uid = uid;
        r.token = token;
        r.loggedInUid = loggedInUid;
        r.saveLoginInfo = save;
        r.loginMode = mode;
        // autoLogin follows from the mode and is never passed on its own.
        r.autoLogin = mode == LoginMode.AUTO_LOGIN;
        // params is never null after create. AccountLoginRequest copies this list.
        r.params = params == null ? new ArrayList<LoginParam>() : params;
        return r;
    }
}
