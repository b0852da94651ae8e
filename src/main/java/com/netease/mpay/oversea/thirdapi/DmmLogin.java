/*
 * Runs DMM login through DMMLoginActivity and turns that activity's result into a LoginCallback
 * success carrying the DMM token, or a LOGIN_FAILED failure. login installs the
 * ActivityResultListener before starting the activity, so the host must route onActivityResult to
 * it; buildParams then sends the token to the server as dmm_token.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ActivityResultListener;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class DmmLogin extends LoginProvider {

  private String dmmToken;
  private boolean loggedIn = false;

  public DmmLogin() {
    dmmToken = SdkManager.getChannelData().getDmmKey();
  }

  @Override
  public ArrayList<LoginParam> buildParams(String s, String accessToken) {
    ArrayList<LoginParam> params = new ArrayList<LoginParam>();
    if (accessToken != null) {
      params.add(new AuthCodeParam("dmm_token", accessToken));
    }
    return params;
  }

  @Override
  public void logout() {
    DmmOlgId.getInstance().logout();
  }

  @Override
  public void login(Activity activity, boolean silentOnly, final LoginCallback callback) {
    activityResultListener = new ActivityResultListener() {
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code makes no callback
        // at all.
        switch (resultCode) {
          case Activity.RESULT_OK:
            onLoginToken(DMMLoginActivity.getLoginToken(data), callback);
            break;
          case Activity.RESULT_CANCELED:
            onLoginFailed(DMMLoginActivity.getErrorMsg(data), callback);
            break;
        }

      }
    };
    DMMLoginActivity.login(activity, silentOnly, callback);
  }

  private void onLoginToken(String token, @Nullable LoginCallback callback) {
    // An OK result with an empty token is treated as a failure with a null message; success
    // reports an empty string as the uid.
    if (!TextUtils.isEmpty(token)) {
      ApiLoginDispatcher.notifySuccess("", token, callback);
    } else {
      onLoginFailed(null, callback);
    }

  }

  private void onLoginFailed(@Nullable String error, @Nullable LoginCallback callback) {
    // Every failure, including a cancel, is LOGIN_FAILED carrying the message read from the
    // activity's result.
    ApiLoginDispatcher.notifyFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED).withMessage(error), callback);
  }

  @Override
  public LoginChannel getPlatform() {
    return LoginChannel.DMM;
  }


}
