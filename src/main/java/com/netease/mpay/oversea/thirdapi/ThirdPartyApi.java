/*
 * Defines what each third-party login channel provides: an availability check, login with an
 * optional silent-only mode, server login params built from credentials, logout, its LoginChannel,
 * an activity-result hook and SDK setup.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ActivityResultListener;

import java.util.ArrayList;

public interface ThirdPartyApi {
  boolean isAvailable(Activity activity);

  void login(Activity activity, boolean silentOnly, LoginCallback callback);

  ArrayList<LoginParam> buildParams(String accessToken, String token);

  void logout();

  LoginChannel getPlatform();

  ActivityResultListener getActivityResultListener();

  void initSdk(Activity activity);
}
