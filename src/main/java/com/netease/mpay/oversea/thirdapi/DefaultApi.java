package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import java.util.ArrayList;

/**
 * Provider of the web login page: the account comes from the page, so the channel step succeeds at
 * once with no credential.
 */
public class DefaultApi extends LoginProvider {
  @Override
  public ArrayList<LoginParam> buildParams(String uid, String credential) {
    return null;
  }

  @Override
  public void logout() {
  }

  @Override
  public void login(Activity activity, boolean silentOnly, LoginCallback callback) {
    if (callback != null) {
      callback.onSuccess(null, null);
    }
  }

  @Override
  public LoginChannel getPlatform() {
    return LoginChannel.UNKNOWN;
  }
}
