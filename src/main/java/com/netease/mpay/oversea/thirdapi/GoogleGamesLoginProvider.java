/*
 * Signs a player in through the Google Play Games sign-in APIs and passes the server auth code and
 * Google account id to the SDK login callback. login checks availability, installs an
 * activity-result listener, then prepare builds a GoogleApiClient and connects it. The client's
 * onConnected or onConnectionFailed callback picks the next step from loginType: REFRESH tries a
 * sign-in with no UI, and other modes open the Google sign-in screen under request code 32. The
 * result of that screen returns through the listener into handleSignInResult. The apiClient,
 * callback and activity fields are shared state set by prepare, so prepare has to run before any
 * connect, and logout drops the client so the next prepare builds a new one.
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
import com.google.android.gms.games.Games;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.config.ConfigUtils;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.thirdapi.ApiLoginError.ApiLoginErrorCode;
import com.netease.mpay.oversea.ui.ActivityResultListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Implements both client listener interfaces itself, and buildClient registers this instance, so
 * connection outcomes arrive in onConnected, onConnectionSuspended and onConnectionFailed.
 */
public class GoogleGamesLoginProvider extends LoginProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient apiClient;
    private LoginCallback callback;
    private Activity activity;
    /**
     * Holds the last result read from the sign-in screen; it is written only in the result
     * listener and then passed straight to handleSignInResult.
     */
    private GoogleSignInResult signInResult;
    /**
     * Stays true until the first successful connection in an account-choosing mode has forced a
     * sign-out, so that forced sign-out happens at most once per provider instance.
     */
    private boolean firstSignIn = true;
    /**
     * Selects the flow: REFRESH signs in without UI, SWITCH_ACCOUNT, LOGIN_BIND and BIND_USER sign
     * out first to force an account choice, and QUERY also needs the games service in
     * checkLoginAvailable.
     */
    LoginMode loginType;

    public GoogleGamesLoginProvider(LoginMode loginType) {
        this.loginType = loginType;
    }

    /**
     * The result of this screen comes back to the listener installed in login, which treats only
     * request code 32 as a sign-in result.
     */
    private void startSignInIntent(Activity activity, int code) {
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), code);
    }

    /**
     * Runs for every mode except REFRESH once the client connects; a failed Games API result goes
     * through the same error handling as a failed connection.
     */
    private void handleConnected(Activity activity, ConnectionResult connectionResult, LoginCallback callback) {
        if (connectionResult.isSuccess()) {
            // These modes need the user to pick an account, so any cached Google session is signed
            // out before the screen is shown.
            boolean askAccount = LoginMode.SWITCH_ACCOUNT == loginType
                    || LoginMode.LOGIN_BIND == loginType
                    || LoginMode.BIND_USER == loginType;
            if (firstSignIn && askAccount) {
                // logout disconnects and nulls apiClient, so prepare has to follow at once and
                // build a fresh client before startSignInIntent reads apiClient.
                logout();
                prepare(this.activity, callback);
                firstSignIn = false;
            }
            startSignInIntent(this.activity, 32);
        } else {
            handleConnectionError(activity, connectionResult, callback);
        }
    }

    /**
     * Produces exactly one notification per result. Success needs a non-null account with a
     * non-empty server auth code. Otherwise the failure code is 21 when the auth code is missing,
     * the result's status code when there is one, and -1 when the result or its status is null.
     */
    private void handleSignInResult(GoogleSignInResult signInResult, LoginCallback callback) {
        if (signInResult != null && signInResult.isSuccess()
                && signInResult.getSignInAccount() != null) {
            String serverToken = signInResult.getSignInAccount().getServerAuthCode();
            String uid = signInResult.getSignInAccount().getId();
            if (!TextUtils.isEmpty(serverToken)) {
                // The server auth code is the credential; buildParams later sends it to the server
                // as auth_code.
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
            notifyLoginResult(new ApiLoginError(ApiLoginErrorCode.LOGIN_FAILED, statusCode), callback);
        }
    }

    /**
     * Used only for REFRESH. A result that is already available is handled at once on this thread;
     * otherwise the callback is registered with a 5-second timeout.
     */
    private void trySilentSignIn(ConnectionResult connectionResult, LoginCallback callback) {
        int errorCode = -1;
        if (connectionResult != null) {
            errorCode = connectionResult.getErrorCode();
        }
        if (connectionResult != null && connectionResult.isSuccess()) {
            OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(apiClient);
            if (pendingResult.isDone()) {
                handleSignInResult(pendingResult.get(), callback);
            } else {
                pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult, callback);
                    }
                }, 5, TimeUnit.SECONDS);
            }
        } else {
            // The connection did not succeed, so its error code is reported, or -1 when there is
            // no result.
            notifyLoginResult(new ApiLoginError(ApiLoginErrorCode.LOGIN_FAILED, errorCode), callback);
        }
    }

    /**
     * Every failure path in this class goes through ApiLoginDispatcher.notifyFailure; callback may
     * be null here.
     */
    private void notifyLoginResult(ApiLoginError error, @Nullable LoginCallback callback) {
        ApiLoginDispatcher.notifyFailure(error, callback);
    }

    /**
     * When the result carries a resolution, the sign-in screen is opened under code 32 so the user
     * can resolve the problem and the outcome flows into the listener. Otherwise the logged error
     * code is reported as a failure.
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
     * prepare comes first because connect dereferences apiClient; the connection callbacks drive
     * everything after this.
     */
    private void connectAndSignIn(Activity activity, LoginCallback callback) {
        prepare(activity, callback);
        apiClient.connect(2);
    }

    /**
     * Play services are needed in every mode, and the games service only for QUERY. Example:
     * services present, games service absent and loginType QUERY gives false; the same with
     * REFRESH gives true.
     */
    private boolean checkLoginAvailable(Activity activity) {
        if (ConfigUtils.isPlayServicesAvailable(activity) == false) {
            return false;
        }

        if (ConfigUtils.isGamesServiceAvailable(activity)
                || LoginMode.QUERY != loginType) {
            return true;
        }

        return false;
    }

    /**
     * Wraps the server auth code in an auth_code parameter. A null credential gives an empty list,
     * and uid is not used.
     */
    @Override
    public ArrayList<LoginParam> buildParams(String uid, String credential) {
        ArrayList<LoginParam> loginParams = new ArrayList<LoginParam>();
        if (credential != null)
            loginParams.add(new AuthCodeParam("auth_code", credential));
        return loginParams;
    }

    /**
     * Acts only on a connected client. It signs out of Games when the channel is in Google Games
     * mode and that API is connected, signs out of Google sign-in, disconnects, then drops the
     * client. A client that exists but is not connected is kept.
     */
    @Override
    public void logout() {
        if (apiClient != null && apiClient.isConnected()) {
            if (SdkManager.getChannelData().isGoogleGamesMode() && apiClient.hasConnectedApi(Games.API)) {
                Games.signOut(apiClient);
            }
            if (apiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
                Auth.GoogleSignInApi.signOut(apiClient);
            }
            apiClient.disconnect();
            apiClient = null;
        }
    }

    /**
     * Reuses an existing client but always replaces the stored callback and activity, so the
     * latest caller receives the notifications driven by the connection callbacks.
     */
    public synchronized void prepare(Activity activity, LoginCallback loginCallback) {
        if (apiClient == null) {
            apiClient = buildClient(activity);
        }
        callback = loginCallback;
        this.activity = activity;
    }

    @Override
    public void login(final Activity activity, boolean silentLogin, final LoginCallback callback) {
        // Reports the Play services status from GoogleApiAvailability as the failure code, even
        // when the games-service check is what failed.
        if (checkLoginAvailable(activity) == false) {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            notifyLoginResult(new ApiLoginError(ApiLoginErrorCode.LOGIN_FAILED, status), callback);
            return;
        }
        // Handles the screens this provider starts: code 32 is a sign-in result, and codes 33 and
        // 34 are reported as a cancel to the callback passed to login.
        ActivityResultListener listener = new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 32) {
                    // Locks on the class rather than the instance, so sign-in results from all
                    // instances of this provider are processed one at a time.
                    synchronized (GoogleGamesLoginProvider.class) {
                        signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        // Uses the callback stored by prepare, which can differ from the login
                        // argument if prepare has run again since.
                        handleSignInResult(signInResult, GoogleGamesLoginProvider.this.callback);
                    }
                } else if (requestCode == 34
                        || requestCode == 33) {
                    notifyLoginResult(new ApiLoginError(ApiLoginErrorCode.LOGIN_CANCEL), callback);
                }
            }

            // Disconnects but keeps apiClient, so a later prepare reuses this client and the next
            // connect reconnects it.
            @Override
            public void onDestroy() {
                if (apiClient != null && apiClient.isConnected()) {
                    apiClient.disconnect();
                }
            }
        };

        // Stored on LoginProvider before connecting, so it is in place when the sign-in screen
        // returns.
        activityResultListener = listener;
        connectAndSignIn(activity, callback);
    }

    @Override
    public LoginChannel getPlatform() {
        return LoginChannel.GOOGLE;
    }

    /**
     * Checks the Games API's own result. When none is available, ConnectionResult(17) is used
     * instead, so the non-success branches run.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        ConnectionResult connectionResult = apiClient.getConnectionResult(Games.API);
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
     * Follows the same connection steps as login but skips the availability check and installs no
     * result listener.
     */
    public void startLogin(Activity activity, @Nullable LoginCallback callback) {
        prepare(activity, callback);
        apiClient.connect(2);
    }

    /**
     * The suspension cause i is passed on as the failure code.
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

    /**
     * Combines Games.API with Google sign-in using the default games options. It requests a server
     * auth code for the configured server client id and the profile, and requests the email only
     * when ApiUtils reports Google email binding.
     */
    public GoogleApiClient buildClient(Activity activity) {
        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(activity).addApi(Games.API);
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(ConfigUtils.getServerClientId(activity))
                .requestProfile();
        if (ApiUtils.isGoogleEmailBound()) {
            builder.requestEmail();
        }
        apiClientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, builder.build());
        apiClientBuilder.addConnectionCallbacks(this);
        apiClientBuilder.addOnConnectionFailedListener(this);
        return apiClientBuilder.build();
    }
}
