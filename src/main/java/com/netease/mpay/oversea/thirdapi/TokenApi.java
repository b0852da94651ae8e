/*
 * Logs in by reusing the login info stored for the current game. login loads it from ProviderHub
 * into tokenInfo and reports success with no ids. buildParams then sends that stored uid and
 * token.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;

import java.util.ArrayList;

public class TokenApi extends LoginProvider {

    protected LoginInfo tokenInfo;

    public TokenApi() {
    }

    /**
     * Ignores its arguments and reads tokenInfo, which only login sets, so login must run first on
     * the same instance.
     */
    @Override
    public ArrayList<LoginParam> buildParams(String userId, String token) {
        ArrayList<LoginParam> params = new ArrayList<LoginParam>();
        params.add(new AuthCodeParam("user_id", this.tokenInfo.uid));
        params.add(new AuthCodeParam("token", this.tokenInfo.token));
        // account_type is left out when the stored login type is UNKNOWN.
        if (this.tokenInfo.loginType != LoginChannel.UNKNOWN) {
            params.add(new AuthCodeParam("account_type", this.tokenInfo.loginType.getId() + ""));
        }
        return params;
    }

    @Override
    public void logout() {
    }

    @Override
    public void login(Activity activity, boolean forceReauth, LoginCallback cb) {
        this.tokenInfo = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider()
                .getLoginInfo();
        if (cb != null) {
            cb.onSuccess(null, null);
        }
    }

    @Override
    public LoginChannel getPlatform() {
        return LoginChannel.TOKEN;
    }

}
