/*
 * Logs in through the VK SDK. Every success path, silent or interactive, ends in getValidToken, so
 * a token counts only when it is valid, non-empty and holds all scopes listed in the server's VK
 * channel options. For the interactive case, login sets activityResultListener before VK.login,
 * and the answer arrives only once the hosting page forwards its activity result to that listener.
 * syncAuthCheck wraps its caller in a check that requires the VK user to be one of the bound ids
 * and logs VK out on any failure.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ActivityResultListener;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * VK login, the twin of FacebookLogin: silent checks read the VK SDK's current token, which must be
 * valid and hold every scope the server config asks for.
 */
public class VkLogin extends LoginProvider {

  private static ArrayList<String> getScopes() {
    ArrayList<String> scopes = SdkManager.getChannelData().getChannelOptions(LoginChannel.VK);
    // An empty list when the config has no VK options, so containsAll then accepts any token's
    // scopes.
    return scopes != null ? scopes : new ArrayList<String>();
  }

  private static VKAccessToken getValidToken() {
    VKAccessToken token = VK.getAccessToken();
    if (token == null || !token.isValid() || TextUtils.isEmpty(token.getAccessToken())
        || token.getScopes() == null || !token.getScopes().containsAll(getScopes())) {
      return null;
    }
    return token;
  }

  private void loginWithCurrentToken(@Nullable LoginCallback callback) {
    VKAccessToken token = getValidToken();
    if (token != null) {
      ApiLoginDispatcher.notifySuccess(String.valueOf(token.getUserId()), token.getAccessToken(), callback);
    } else {
      ApiLoginDispatcher.notifyFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED), callback);
    }
  }

  @Override
  public ArrayList<LoginParam> buildParams(String uid, String accessToken) {
    ArrayList<LoginParam> params = new ArrayList<LoginParam>();
    // Both values or neither: a missing uid or token gives an empty list.
    if (uid != null && accessToken != null) {
      params.add(new AuthCodeParam("account", uid));
      params.add(new AuthCodeParam("access_token", accessToken));
    }
    return params;
  }

  @Override
  public void logout() {
    VK.logout();
  }

  /** 300 with true for a valid token holding every scope, else 303 with false. */
  public void checkAuthValid(Activity activity, CheckApiAuthCallback callback) {
    boolean valid = getValidToken() != null;
    if (callback != null) {
      callback.isAuthValid(valid ? 300 : 303, valid);
    }
  }

  public void loginWithCurrentTokenAt(Activity activity, @Nullable LoginCallback callback) {
    loginWithCurrentToken(callback);
  }

  /**
   * The current VK user when it is one of the bound ids (JSON text), else an interactive login
   * whose user must be bound: 203 other user, 204 bad activity or failed login, 205 no bound id.
   * Any failure logs VK out.
   */
  public void syncAuthCheck(Activity activity, final String boundIds, final SyncApiAuthCallback callback) {
    if (activity == null || activity.isFinishing()) {
      if (callback != null) {
        callback.onFailure(204);
      }
      return;
    }
    // Wrapping the caller makes the bound-id check and the logout on failure apply both to the
    // current-token path and to the launched login page.
    SyncApiAuthCallback check = new SyncApiAuthCallback() {
      @Override
      public void onSuccess(String uid, String token) {
        if (ApiUtils.isBound(boundIds, uid)) {
          if (callback != null) {
            callback.onSuccess(uid, token);
          }
        } else {
          // Calls the wrapper's own onFailure, so an unbound user also logs VK out before the
          // caller sees 203.
          onFailure(203);
        }
      }

      @Override
      public void onFailure(int code) {
        VK.logout();
        if (callback != null) {
          callback.onFailure(code);
        }
      }
    };
    if (TextUtils.isEmpty(boundIds)) {
      // Goes through the wrapper, which exists by now, so even this early failure logs VK out.
      check.onFailure(205);
      return;
    }
    VKAccessToken token = getValidToken();
    if (token != null) {
      check.onSuccess(String.valueOf(token.getUserId()), token.getAccessToken());
    } else {
      // With no usable token, ApiLoginPage is launched for VK's id and runs login with check,
      // which answers 204 if that login fails.
      ActivityLauncher.launch(activity, LoginChannel.VK.getId(), new TransmissionData.ApiLoginData(check));
    }
  }

  @Override
  public void login(Activity activity, boolean silentOnly, final LoginCallback callback) {
    if (silentOnly) {
      loginWithCurrentToken(callback);
      return;
    }
    activityResultListener = new ActivityResultListener() {
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
          @Override
          public void onLogin(VKAccessToken token) {
            // The token passed in is ignored and the current one is read again, so a token granted
            // without every configured scope still fails.
            loginWithCurrentToken(callback);
          }

          @Override
          public void onLoginFailed(int errorCode) {
            ApiLoginDispatcher.notifyFailure(new ApiLoginError(errorCode == VKAuthCallback.AUTH_CANCELED
                ? ApiLoginError.ApiLoginErrorCode.LOGIN_CANCEL : ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED, errorCode), callback);
          }
        });
      }
    };
    VK.login(activity, getScopes());
  }

  @Override
  public LoginChannel getPlatform() {
    return LoginChannel.VK;
  }
}
