/*
 * Finishes an inherit login at once by reporting success with a null uid and credential to a
 * non-null callback; it sends no login parameters, and logout does nothing.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import java.util.ArrayList;

public class InheritLoginProvider extends LoginProvider {
    @Override
    public ArrayList<LoginParam> buildParams(String uid, String credential) {
        return null;
    }

    @Override
    public void logout() {

    }

    @Override
    public void login(Activity activity, boolean silentLogin, LoginCallback callback) {
        if (callback != null) {
            callback.onSuccess(null, null);
        }
    }

    @Override
    public LoginChannel getPlatform() {
        return LoginChannel.INHERIT;
    }
}
