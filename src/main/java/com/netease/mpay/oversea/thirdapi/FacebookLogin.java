/*
 * Signs in with the Facebook SDK and checks whether the current Facebook access token is still
 * usable for a bound account. Interactive login logs out, requests read permissions through
 * LoginManager, and relies on the host forwarding onActivityResult to the CallbackManager, whose
 * registered FacebookCallback then reports through loginWithCurrentToken. Silent login and
 * loginWithCurrentTokenAt only inspect the current token. checkAuthValid and syncAuthCheck require
 * the token to be unexpired and to hold every permission from ApiUtils.getFacebookPermissions;
 * syncAuthCheck also requires the token's user id to be bound to the account, otherwise it
 * launches a login activity or clears the token.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CurrentAccessTokenExpirationBroadcastReceiver;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ActivityResultListener;
import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.ui.TransmissionData;

import java.util.ArrayList;
import java.util.Set;

import javax.annotation.Nullable;

public class FacebookLogin extends LoginProvider {

  /**
   * Created lazily on the first interactive login and kept afterwards, so the FacebookCallback is
   * registered with LoginManager only once per instance.
   */
  private CallbackManager callbackManager;

  private LoginCallback currentLoginCallback;

  /**
   * AlarmManager.cancel removes an alarm only for a PendingIntent whose intent matches this one's
   * component and action; any error is swallowed so cleanup cannot crash the failure path.
   */
  private void cancelTokenExpirationAlarm(Context context){
    try{
      AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

      Intent alarmIntent = new Intent(context,
          CurrentAccessTokenExpirationBroadcastReceiver.class);
      alarmIntent.setAction("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED");
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

      alarmMgr.cancel(pendingIntent);
    } catch (Throwable e){
      // prevent crash
    }

  }

  private void loginWithCurrentToken(@Nullable LoginCallback callback) {
    // A null callback returns before the token is read.
    if(callback == null) {
      return;
    }
    AccessToken currentToken = AccessToken.getCurrentAccessToken();
    // Success needs an unexpired token with a non-empty user id and token string; anything else is
    // reported as LOGIN_FAILED.
    boolean valid = currentToken != null && !currentToken.isExpired();
    if(valid && !TextUtils.isEmpty(currentToken.getUserId()) && !TextUtils.isEmpty(currentToken.getToken())){
      ApiLoginDispatcher.notifySuccess(currentToken.getUserId(), currentToken.getToken(), callback);
    } else {
      notifyLoginError(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED), callback);
    }
  }

  private void notifyLoginError(ApiLoginError error, @Nullable LoginCallback callback){
    ApiLoginDispatcher.notifyFailure(error, callback);
  }

  @Override
  public ArrayList<LoginParam> buildParams(String s, String accessToken) {
    final ArrayList<LoginParam> params = new ArrayList<LoginParam>();
    // Both the account and the token are required; if either is null, no params are sent.
    if (s != null && accessToken != null) {
      params.add(new AuthCodeParam("account", s));
      params.add(new AuthCodeParam("access_token", accessToken));
    }
    return params;
  }

  @Override
  public void logout() {
    // 登录时会自调用一次LoginManager.getInstance().logOut()
  }

  public void checkAuthValid(Activity activity, final CheckApiAuthCallback callback) {
    boolean isValid = false;
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
     do {
       // The do/while(false) lets each failed check break straight to the callback with isValid
       // still false.
       if (!(accessToken != null && !accessToken.isExpired())) {
         break;
       }

       boolean allAccepted = true;
       Set<String> acceptedPermissons = accessToken.getPermissions();
       // Every required permission must be granted; e.g. if one is missing, or getPermissions
       // returns null, the token counts as invalid.
       for (String permisson : ApiUtils.getFacebookPermissions()) {
         if (!(acceptedPermissons != null && acceptedPermissons.contains(permisson))) {
           allAccepted = false;
           break;
         }
       }

       isValid = allAccepted;

     } while (false);

     if (callback != null) {
       final boolean finalIsValid = isValid;
       // Reports 300 with true when valid and 301 with false otherwise; a null callback is never
       // called.
       callback.isAuthValid(finalIsValid ? 300 : 301, finalIsValid);
     }
  }

  public void loginWithCurrentTokenAt(Activity activity, @Nullable LoginCallback callback){
    loginWithCurrentToken(callback);
  }

  public void syncAuthCheck(Activity activity, String account, final SyncApiAuthCallback callback) {
    // A missing or finishing activity fails with 204 before any token is examined.
    if (activity == null || activity.isFinishing()) {
      if (callback != null) {
        callback.onFailure(204);
      }
      return;
    }

    // Wraps the caller's callback so every failure first clears the current Facebook token; the
    // same wrapper is handed to the launched activity when no usable token exists.
    SyncApiAuthCallback tmpCallback = new SyncApiAuthCallback() {
      @Override
      public void onSuccess(String userId, String accessToken) {
        // An empty user id or token is a 204 failure.
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)) {
          onFailure(204);
          return;
        }

        // account is the bound-id JSON string; the user id must be one of its ids.
        if (ApiUtils.isBound(account, userId)) {
          if (callback != null) {
            callback.onSuccess(userId, accessToken);
          }
        } else {
          // A token whose user is not among the account's bound ids fails with 203.
          onFailure(203);
        }
      }

      @Override
      public void onFailure(int err) {
        AccessToken.setCurrentAccessToken(null);
        if (callback != null) {
          callback.onFailure(err);
        }
      }
    };

    // An empty account fails with 205, which also clears the current token.
    if (TextUtils.isEmpty(account)) {
      tmpCallback.onFailure(205);
      return;
    }

    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    Set<String> acceptedPermissons = null;
    if (accessToken != null) {
      acceptedPermissons = accessToken.getPermissions();
    }
    // Same test as checkAuthValid, unexpired and holding every required permission; permissions
    // are read only when a token exists.
    boolean valid = accessToken != null && !accessToken.isExpired();
    for (String permisson : ApiUtils.getFacebookPermissions()) {
      Logger.log("permission:" + permisson);
      if (acceptedPermissons != null && acceptedPermissons.contains(permisson)) {
        continue;
      }
      valid = false;
      break;
    }
    if (valid) {
      // valid implies accessToken is non-null, so the current token's ids go straight to the
      // binding check.
      tmpCallback.onSuccess(accessToken.getUserId(), accessToken.getToken());
    } else {
      // Without a usable token, an activity is launched for the Facebook channel and reports back
      // into tmpCallback.
      TransmissionData.ApiLoginData data = new TransmissionData.ApiLoginData(tmpCallback);
      ActivityLauncher.launch(activity, LoginChannel.FACEBOOK.getCode(), data);
    }
  }

  @Override
  public void login(final Activity activity, boolean silentOnly, final LoginCallback callback) {
    // Silent mode never opens the SDK's login UI; it only reads the current token.
    if(silentOnly) {
      loginWithCurrentToken(callback);
    } else {
      // The SDK callback is registered only once per instance; it reports to the callback of the
      // most recent login.
      currentLoginCallback = callback;
      if (callbackManager == null) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                  @Override
                  public void onSuccess(LoginResult loginResult) {
                    // The LoginResult is ignored; the current token that the SDK sets on success
                    // is re-read instead.
                    loginWithCurrentToken(currentLoginCallback);
                  }

                  @Override
                  public void onCancel() {
                    notifyLoginError(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_CANCEL),
                        currentLoginCallback);
                  }

                  @Override
                  public void onError(FacebookException error) {
                    notifyLoginError(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED),
                        currentLoginCallback);
                  }
                });
      }
      // Replaced on each interactive login; an exception from the SDK reports to this login's
      // callback rather than to currentLoginCallback.
      activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
          if (callbackManager != null) {
            try {
              callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
              // cancel the pending token expiration alarm before reporting the failure
              cancelTokenExpirationAlarm(activity);
              notifyLoginError(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED),
                      callback);
            }
          }
        }
      };
      // Logging out first drops any previous token, so the token read after the callback comes
      // from this login.
      LoginManager.getInstance().logOut();
      // NATIVE_WITH_FALLBACK uses the Facebook app when present and falls back to a web dialog
      // otherwise.
      LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
      LoginManager.getInstance().logInWithReadPermissions(activity, ApiUtils.getFacebookPermissions());
    }
  }

  @Override
  public LoginChannel getPlatform() {
    return LoginChannel.FACEBOOK;
  }
}
