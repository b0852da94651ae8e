/*
 * Signs a user in through the Amazon authorization library and reports the access token and user
 * id, or a failure, to a LoginCallback through ApiLoginDispatcher. Interactive login creates a
 * RequestContext, attaches one AmazonAuthorizeListener that is reused across calls with only its
 * callback swapped, and starts an authorize request whose outcome arrives on that listener. Silent
 * login and loginWithToken instead ask AuthorizationManager.getToken for an already granted token.
 * Both paths end in handleAuthorizeResult, and buildScopes picks the requested profile scopes from
 * the channel options. The activityResultListener forwards the host's onResume to the
 * RequestContext and turns a back press into a cancel.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ActivityResultListener;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class AmazonLogin extends LoginProvider {

  /**
   * Recreated on every login call; onResume forwards to whichever context was created most
   * recently.
   */
  private RequestContext requestContext;
  /**
   * Created and registered with a RequestContext on the first login only; later logins reuse it
   * and just replace its callback.
   */
  private AmazonAuthorizeListener authorizeListener;

  /**
   * Receives the outcome of the interactive authorize request started in authorize; its methods
   * are synchronized so the finished flag and the callback are read and written under one lock.
   */
  private class AmazonAuthorizeListener extends AuthorizeListener {

    /**
     * Set once an outcome has been reported; setCallback clears it so the next login can report
     * again.
     */
    private boolean finished = false;
    private LoginCallback callback;

    public synchronized void setCallback(LoginCallback callback) {
      this.callback = callback;
      finished = false;
    }

    @Override
    public synchronized void onSuccess(AuthorizeResult result) {
      Logger.log("amazon service: authorize succeed");
      // Only the first outcome after setCallback reaches the callback; for example, an error
      // arriving after a success is logged but not reported.
      if (!finished) {
        handleAuthorizeResult(result, callback);
        finished = true;
      }
    }

    @Override
    public synchronized void onError(AuthError e) {
      // A null error is logged with an empty message and still reported as LOGIN_FAILED.
      Logger.log("amazon service: authorize error : " + ((e != null) ? e.getMessage() : ""));
      if (!finished) {
        notifyLoginError(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED), callback);
        finished = true;
      }
    }

    @Override
    public synchronized void onCancel(AuthCancellation authCancellation) {
      Logger.log("amazon service: authorize cancel");
      if (!finished) {
        // Cancellation is reported as LOGIN_CANCEL, unlike errors, which become LOGIN_FAILED.
        notifyLoginError(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_CANCEL), callback);
        finished = true;
      }
    }
  }

  /**
   * Requests an access token silently with the configured scopes.
   */
  public void loginWithToken(Activity activity, @Nullable final LoginCallback callback) {
    // Unlike login, this leaves requestContext and activityResultListener untouched; the result
    // goes straight through requestToken.
    final Scope[] scopes = buildScopes();
    requestToken(activity, scopes, callback);
  }

  private void requestToken(Activity activity, Scope[] scopes, @Nullable final LoginCallback callback) {
    // This anonymous listener has no finished flag, so every event it receives is forwarded to the
    // callback.
    AuthorizationManager.getToken(activity, scopes, new Listener<AuthorizeResult, AuthError>() {
      @Override
      public synchronized void onSuccess(AuthorizeResult authorizeResult) {
        handleAuthorizeResult(authorizeResult, callback);
      }

      @Override
      public synchronized void onError(AuthError authError) {
        notifyLoginError(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED), callback);
      }
    });
  }

  private void handleAuthorizeResult(AuthorizeResult result, @Nullable LoginCallback callback) {
    // A token is required: a null result or an empty token becomes LOGIN_FAILED; the user id is
    // optional and passed as null when the result has no user.
    if (result != null && !TextUtils.isEmpty(result.getAccessToken())) {
      final String accessToken = result.getAccessToken();
      ApiLoginDispatcher.notifySuccess(result.getUser() != null ? result.getUser().getUserId() : null, accessToken, callback);
    } else {
      notifyLoginError(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED), callback);
    }
  }

  private void notifyLoginError(ApiLoginError error, @Nullable LoginCallback callback) {
    ApiLoginDispatcher.notifyFailure(error, callback);
  }

  @Override
  public void login(Activity activity, boolean silent, final LoginCallback callback) {
    requestContext = RequestContext.create(activity);
    if (this.authorizeListener == null) {
      authorizeListener = new AmazonAuthorizeListener();
      authorizeListener.setCallback(callback);
      requestContext.registerListener(authorizeListener);
    } else {
      authorizeListener.setCallback(callback);
    }
    // Replaced on every login; the back press reports LOGIN_CANCEL straight to this login's
    // callback without going through the listener's finished flag, and returns true to consume the
    // event.
    activityResultListener = new ActivityResultListener() {

      @Override
      public void onResume() {
        if (requestContext != null) {
          requestContext.onResume();
        }
      }

      @Override
      public boolean onBackPressed() {
        notifyLoginError(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_CANCEL), callback);
        return true;
      }
    };
    authorize(activity, silent, callback);
  }

  @Override
  public ArrayList<LoginParam> buildParams(String account, String token) {
    final ArrayList<LoginParam> params = new ArrayList<LoginParam>();
    // A null token yields an empty list; the account argument is never sent.
    if (token != null) {
      params.add(new AuthCodeParam("access_token", token));
    }
    return params;
  }

  private void authorize(Activity activity, boolean silent, LoginCallback callback) {
    Scope[] scopes = buildScopes();
    // Silent mode uses the token path, so the listener registered in login receives nothing for
    // this call; otherwise the result arrives later on AmazonAuthorizeListener through
    // requestContext.
    if (silent) {
      requestToken(activity, scopes, callback);
    } else {
      Logger.log("amazon service: authorize");
      AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
          .addScopes(scopes)
          .build());
    }
  }

  private Scope[] buildScopes() {
    final ArrayList<Scope> scopes = new ArrayList<>();
    // Only the option names "profile", "profile:user_id" and "postal_code" are recognised; any
    // other entry is ignored.
    final ArrayList<String> lgScopes = SdkManager.getChannelData().getChannelOptions(LoginChannel.AMAZON);
    if (lgScopes != null && !lgScopes.isEmpty()) {
      if (lgScopes.contains("profile")) {
        scopes.add(ProfileScope.profile());
      }
      if (lgScopes.contains("profile:user_id")) {
        scopes.add(ProfileScope.userId());
      }
      if (lgScopes.contains("postal_code")) {
        scopes.add(ProfileScope.postalCode());
      }
    }
    // With no options, or none recognised, the profile scope alone is requested; e.g. options
    // ["email"] give {profile}, while ["postal_code", "profile:user_id"] give {userId, postalCode}
    // in the fixed check order.
    if (scopes.size() < 1) {
      return new Scope[]{ProfileScope.profile()};
    }
    return scopes.toArray(new Scope[scopes.size()]);
  }

  @Override
  public void logout() {

  }

  @Override
  public LoginChannel getPlatform() {
    return LoginChannel.AMAZON;
  }
}
