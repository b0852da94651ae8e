/*
 * Needs no client-side authorization. login calls onSuccess immediately with null uid and token,
 * and buildParams returns null, so no parameters are built here.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import java.util.ArrayList;

public class SteamApi extends LoginProvider {

    @Override
    public ArrayList<LoginParam> buildParams(String userId, String accessToken) {
        return null;
    }

    @Override
    public void logout() {
    }

    @Override
    public void login(Activity activity, boolean forceReauth, LoginCallback cb) {
        if (cb != null) {
            cb.onSuccess(null, null);
        }
    }

    @Override
    public LoginChannel getPlatform() {
        return LoginChannel.STEAM;
    }

}
