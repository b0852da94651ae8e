/*
 * Signs a user in with plain Google sign-in, without the Games API, and passes the server auth
 * code and account id to the SDK login callback. It uses the same connect-then-sign-in path as the
 * Games provider. login checks Play services, installs a result listener and connects the client
 * built in prepare. onConnected then either signs in without UI for REFRESH or opens the sign-in
 * screen under request code 32. Unlike the Games provider, it records whether the sign-in screen
 * returned RESULT_OK and reports failed results after a non-OK screen as LOGIN_CANCEL. toErrorCode
 * maps an ApiLoginError's code to an SDK error code.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.config.ConfigUtils;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.thirdapi.ApiLoginError.ApiLoginErrorCode;
import com.netease.mpay.oversea.ui.ActivityResultListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Registers itself with the client as both connection listeners, so connection outcomes land in
 * this instance's callbacks.
 */
public class GoogleLoginProvider extends LoginProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient apiClient;
    private LoginCallback callback;
    private Activity activity;
    private GoogleSignInResult signInResult;
    private boolean firstSignIn = true;
    /**
     * Set from the sign-in screen's resultCode just before handleSignInResult runs; when true, a
     * failed result becomes LOGIN_CANCEL. It keeps its last value between calls.
     */
    private boolean cancelled = false;
    /**
     * REFRESH signs in without UI, and SWITCH_ACCOUNT, LOGIN_BIND and BIND_USER force a sign-out
     * before the first sign-in screen.
     */
    LoginMode loginType;

    public GoogleLoginProvider(LoginMode loginType) {
        this.loginType = loginType;
    }

    // Maps the error's code to an SDK error code.
    public static int toErrorCode(ApiLoginError error) {
        // With no error to read, the mapping falls back to 10006.
        if (error == null) {
            return 10006;
        }

        // 13 is the starting value if reading the field fails, and it maps to 10006 below.
        int errorCode = 13;
        try {
            errorCode = (error.errorCode);
        } catch (Exception e) {

        }

        // Worked mapping: 1 or 9 give 10007, 3 or 19 give 10009, 18 or 2 give 10008, and anything
        // else, such as -1 or 21 from handleSignInResult, gives 10006.
        if (errorCode == 1
                || errorCode == 9) {
            return 10007;
        } else if (errorCode == 3
                || errorCode == 19) {
            return 10009;
        } else if (errorCode == 18
                || errorCode == 2) {
            return 10008;
        }
        return 10006;
    }

    /**
     * The result of this screen returns to the listener from login, which handles code 32 as a
     * sign-in result.
     */
    private void startSignInIntent(Activity activity, int code) {
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), code);
    }

    /**
     * Runs for every mode except REFRESH once the client connects; an unsuccessful sign-in API
     * result is handled like a failed connection.
     */
    private void handleConnected(Activity activity, ConnectionResult connectionResult, LoginCallback callback) {
        if (connectionResult.isSuccess()) {
            boolean askAccount = LoginMode.SWITCH_ACCOUNT == loginType
                    || LoginMode.LOGIN_BIND == loginType
                    || LoginMode.BIND_USER == loginType;
            // Account-choosing modes drop any cached session once. logout nulls apiClient, so
            // prepare has to rebuild it before startSignInIntent reads it.
            if (firstSignIn && askAccount) {
                logout();
                prepare(activity, this.callback);
                firstSignIn = false;
            }
            startSignInIntent(activity, 32);
        } else {
            handleConnectionError(activity, connectionResult, callback);
        }
    }

    /**
     * Produces one notification per result. Success needs an account and a non-empty server auth
     * code. Otherwise the code is 21 for a missing auth code, the status code, or -1 when the
     * result or status is null.
     */
    private void handleSignInResult(GoogleSignInResult signInResult, LoginCallback callback) {
        if (signInResult != null && signInResult.isSuccess()
                && signInResult.getSignInAccount() != null) {
            String serverToken = signInResult.getSignInAccount().getServerAuthCode();
            String uid = signInResult.getSignInAccount().getId();
            if (!TextUtils.isEmpty(serverToken)) {
                ApiLoginDispatcher.notifySuccess(uid, serverToken, callback);
            } else {
                // Signed in without a server auth code
                notifyLoginResult(new ApiLoginError(ApiLoginErrorCode.LOGIN_FAILED, 21), callback);
            }
        } else {
            int statusCode;
            if (signInResult != null && signInResult.getStatus() != null) {
                statusCode = signInResult.getStatus().getStatusCode();
            } else {
                statusCode = -1;
            }
            // Example: the user backs out of the screen, resultCode is not RESULT_OK, cancelled is
            // true, and the error is LOGIN_CANCEL carrying the result's status code.
            notifyLoginResult(new ApiLoginError(cancelled ? ApiLoginErrorCode.LOGIN_CANCEL : ApiLoginErrorCode.LOGIN_FAILED, statusCode), callback);
        }
    }

    /**
     * Used only for REFRESH. A result that is already available is handled at once; otherwise the
     * callback is registered with a 5-second timeout. An unsuccessful connection reports its error
     * code, or -1 when there is none.
     */
    private void trySilentSignIn(ConnectionResult connectionResult, LoginCallback callback) {
        int errorCode = -1;
        if (connectionResult != null) {
            errorCode = connectionResult.getErrorCode();
        }
        if (connectionResult != null && connectionResult.isSuccess()) {
            OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(apiClient);
            if (pendingResult.isDone()) {
                GoogleSignInResult signInResult = pendingResult.get();
                handleSignInResult(signInResult, callback);
            } else {
                pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult, callback);
                    }
                }, 5, TimeUnit.SECONDS);
            }
        } else {
            notifyLoginResult(new ApiLoginError(ApiLoginErrorCode.LOGIN_FAILED, errorCode), callback);
        }
    }

    /**
     * Every failure path goes through ApiLoginDispatcher.notifyFailure, and callback may be null.
     */
    private void notifyLoginResult(ApiLoginError error, @Nullable LoginCallback callback) {
        ApiLoginDispatcher.notifyFailure(error, callback);
    }

    /**
     * A result with a resolution opens the sign-in screen under code 32 so the user can resolve
     * it; otherwise the logged error code is reported as a failure.
     */
    private void handleConnectionError(Activity activity, @NonNull ConnectionResult connectionResult, LoginCallback callback) {
        int errorCode = -1;
        if (connectionResult != null) {
            errorCode = connectionResult.getErrorCode();
        }
        Logger.log("QA:error code:" + errorCode);
        if (connectionResult != null && connectionResult.hasResolution()) {
            // Let the sign-in screen resolve the problem.
            startSignInIntent(activity, 32);
        } else {
            // Stop trying.
            notifyLoginResult(new ApiLoginError(ApiLoginErrorCode.LOGIN_FAILED, errorCode), callback);
        }
    }

    /**
     * prepare has to run first because connect dereferences apiClient.
     */
    private void connectAndSignIn(Activity activity, LoginCallback callback) {
        prepare(activity, callback);
        apiClient.connect(2);
    }

    /**
     * No mode needs the games service here; only Play services have to be present.
     */
    private boolean checkPlayServices(Activity activity) {
        return ConfigUtils.isPlayServicesAvailable(activity);
    }

    /**
     * Sends the server auth code as auth_code. A null credential gives an empty list, and uid is
     * ignored.
     */
    @Override
    public ArrayList<LoginParam> buildParams(String uid, String credential) {
        ArrayList<LoginParam> loginParams = new ArrayList<>();
        if (credential != null)
            loginParams.add(new AuthCodeParam("auth_code", credential));
        return loginParams;
    }

    /**
     * Acts only on a connected client. It signs out of Google sign-in when that API is connected,
     * disconnects, and drops the client so the next prepare builds a new one.
     */
    @Override
    public void logout() {
        if (apiClient != null && apiClient.isConnected()) {
            if (apiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
                Auth.GoogleSignInApi.signOut(apiClient);
            }
            apiClient.disconnect();
            apiClient = null;
        }
    }

    /**
     * Builds the client only once, using the default sign-in options plus a server auth code for
     * the configured client id, and the email when ApiUtils reports Google email binding. The
     * callback and activity are replaced on every call.
     */
    public synchronized void prepare(Activity activity, LoginCallback loginCallback) {
        if (apiClient == null) {
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(ConfigUtils.getServerClientId(activity));
            if (ApiUtils.isGoogleEmailBound()) {
                builder.requestEmail();
            }

            GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(activity);
            apiClientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, builder.build());
            apiClientBuilder.addConnectionCallbacks(this);
            apiClientBuilder.addOnConnectionFailedListener(this);
            apiClient = apiClientBuilder.build();
        }
        callback = loginCallback;
        this.activity = activity;
    }

    @Override
    public void login(final Activity activity, boolean silentLogin, final LoginCallback callback) {
        // On failure, the Play services status from GoogleApiAvailability becomes the error code.
        if (checkPlayServices(activity) == false) {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            notifyLoginResult(new ApiLoginError(ApiLoginErrorCode.LOGIN_FAILED, status), callback);
            return;
        }
        ActivityResultListener listener = new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 32) {
                    // The class-level lock serialises result handling across all instances of this
                    // provider.
                    synchronized (GoogleLoginProvider.class) {
                        // Any non-OK result, such as the user backing out, marks the attempt as
                        // cancelled before the result is read.
                        cancelled = resultCode != Activity.RESULT_OK;
                        signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        handleSignInResult(signInResult, GoogleLoginProvider.this.callback);
                    }
                } else if (requestCode == 34
                        || requestCode == 33) {
                    // Codes 33 and 34 are reported as a cancel to the callback that was passed to
                    // login.
                    notifyLoginResult(new ApiLoginError(ApiLoginErrorCode.LOGIN_CANCEL), callback);
                }
            }

            // Disconnects but keeps apiClient, so a later prepare reuses the client.
            @Override
            public void onDestroy() {
                if (apiClient != null && apiClient.isConnected()) {
                    apiClient.disconnect();
                }
            }
        };
        // Installed before connecting, so it is ready when the sign-in screen returns.
        activityResultListener = listener;
        connectAndSignIn(activity, callback);
    }

    @Override
    public LoginChannel getPlatform() {
        return LoginChannel.GOOGLE;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Checks the sign-in API's own result. When none is available, ConnectionResult(17) is
        // used instead, so the non-success branches run.
        ConnectionResult connectionResult = apiClient.getConnectionResult(Auth.GOOGLE_SIGN_IN_API);
        Logger.log("QA", "auth:" + apiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API));
        if (connectionResult == null) {
            connectionResult = new ConnectionResult(17);
        }
        if (LoginMode.REFRESH == loginType) {
            trySilentSignIn(connectionResult, callback);
        } else {
            handleConnected(activity, connectionResult, callback);
        }
    }

    /**
     * Connects the same way as login but skips the Play services check and installs no result
     * listener.
     */
    public void startLogin(Activity activity, @Nullable LoginCallback callback) {
        prepare(activity, callback);
        apiClient.connect(2);
    }
    /**
     * The suspension cause i becomes the failure code.
     */
    @Override
    public void onConnectionSuspended(int i) {
        notifyLoginResult(new ApiLoginError(ApiLoginErrorCode.LOGIN_FAILED, i), callback);
    }

    /**
     * REFRESH never shows UI, so it fails at once; other modes may open the sign-in screen to
     * resolve the error.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (LoginMode.REFRESH == loginType) {
            int errorCode = -1;
            if (connectionResult != null) {
                errorCode = connectionResult.getErrorCode();
            }
            notifyLoginResult(new ApiLoginError(ApiLoginErrorCode.LOGIN_FAILED, errorCode), callback);
        } else {
            handleConnectionError(activity, connectionResult, callback);
        }
    }
}
