/*
 * Logs in with the Twitter Android SDK and turns a session into a credential the server can check.
 * buildAuthHeaders signs OAuth Echo headers for verify-credentials and serialises them as a JSON
 * object, which is sent as auth_credential. initTwitter configures the SDK before each flow
 * touches a session. login either reuses the active session or runs the authorize flow, whose
 * activity result comes back through activityResultListener. syncLogin and checkAuthValid start
 * from the active session.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.config.ConfigUtils;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ActivityResultListener;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ActivityLauncher;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterApi extends LoginProvider {

    /**
     * Replaced on each interactive login; the SDK calls it when authorize finishes.
     */
    private Callback<TwitterSession> authCallback;

    /**
     * volatile so the double-checked creation in getAuthClient publishes a fully built client to
     * other threads.
     */
    volatile TwitterAuthClient authClient;

    private TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            synchronized (TwitterApi.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    /**
     * Returns null for a null session. A JSONException on a header is printed and that header is
     * skipped, so the JSON may hold fewer headers than were signed.
     */
    private String buildAuthHeaders(TwitterSession session) {
        if (session == null) {
            return null;
        }
        TwitterAuthToken authToken = session.getAuthToken();
        TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
        Map<String, String> signedHeaders = new OAuthSigning(authConfig, authToken)
                .getOAuthEchoHeadersForVerifyCredentials();
        JSONObject headersJson = new JSONObject();
        for (Map.Entry<String, String> authHeader : signedHeaders.entrySet()) {
            try {
                headersJson.put(authHeader.getKey(), authHeader.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return headersJson.toString();
    }

    /**
     * Only accessToken is sent, as auth_credential, and userId is not used. A null accessToken
     * gives an empty list.
     */
    @Override
    public ArrayList<LoginParam> buildParams(String userId, String accessToken) {
        ArrayList<LoginParam> params = new ArrayList<LoginParam>();
        if (accessToken != null) {
            params.add(new AuthCodeParam("auth_credential", accessToken));
        }
        return params;
    }

    @Override
    public void logout() {
    }

    /**
     * Checks only that the active session gives signed headers and a user id. With no session,
     * buildAuthHeaders returns null and getUserId throws, and the empty catch leaves both values
     * null. cb then gets (303, false), and otherwise (300, true).
     */
    public void checkAuthValid(Activity activity, CheckApiAuthCallback cb) {
        String token = null;
        String userId = null;
        try {
            initTwitter(activity);
            TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
            token = buildAuthHeaders(twitterSession);
            userId = Long.toString(twitterSession.getUserId());
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
            if (cb == null) {
                return;
            }
            cb.isAuthValid(300, true);
        } else {
            if (cb == null) {
                return;
            }
            cb.isAuthValid(303, false);
        }
    }

    private void loginWithActiveSession(@Nullable final LoginCallback cb) {
        handleSession((TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession(), cb);
    }

    private void notifyFailure(final ApiLoginError err, @Nullable final LoginCallback cb) {
        ApiLoginDispatcher.notifyFailure(err, cb);
    }

    /**
     * Success needs a non-null session and non-empty signed headers. The numeric user id is passed
     * as its decimal string, so 42 becomes "42". Anything else reports LOGIN_FAILED.
     */
    private void handleSession(TwitterSession session, final LoginCallback cb) {
        String token = null;
        if (session != null) {
            token = buildAuthHeaders(session);
            String userId = Long.toString(session.getUserId());
            if (!TextUtils.isEmpty(token)) {
                ApiLoginDispatcher.notifySuccess(userId, token, cb);
                return;
            }
        }
        notifyFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED), cb);
    }

    public void loginWithSession(Activity activity, @Nullable final LoginCallback cb) {
        initTwitter(activity);
        loginWithActiveSession(cb);
    }

    /**
     * Accepts an account only if its id is in oldToken, the JSON array of bound ids. It reports
     * 205 for an empty oldToken, 204 for a missing or finishing activity, and 203 for an unbound
     * user. A bound active session succeeds at once. With no session, or an unbound one, the login
     * screen is launched with newCb, which checks the binding again.
     */
    public void syncLogin(Activity activity, final String oldToken, final SyncApiAuthCallback cb) {

        if (TextUtils.isEmpty(oldToken)) {
            if (cb != null) {
                cb.onFailure(205);
            }
            return;
        }

        if (activity == null || activity.isFinishing()) {
            if (cb != null) {
                cb.onFailure(204);
            }
            return;
        }

        String token = null;
        String userId = null;
        try {
            initTwitter(activity);
            TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
            token = buildAuthHeaders(twitterSession);
            userId = Long.toString(twitterSession.getUserId());
        } catch (Exception e) {
        }

        // Wraps cb for the launched login. Each failure, 203 included, first clears the active
        // session, so a rejected account is not picked up by the next call.
        SyncApiAuthCallback newCb = new SyncApiAuthCallback() {

            @Override
            public void onSuccess(String uid, String newToken) {
                // Matches the whole id: user id 42 does not match "142" or "420".
                if (ApiUtils.isBound(oldToken, uid)) {
                    if (cb != null) {
                        cb.onSuccess(uid, newToken);
                    }
                } else {
                    onFailure(203);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                try {
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                } catch (Exception e) {

                }
                if (cb != null) {
                    cb.onFailure(errorCode);
                }
            }
        };

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            ActivityLauncher.launch(activity, LoginChannel.TWITTER.getId(),
                    new TransmissionData.ApiLoginData(newCb));
            return;
        }

        // Example: oldToken ["42","7"] with active user 7 returns "7" and the headers without any
        // UI, while user 9 launches the login screen.
        if (ApiUtils.isBound(oldToken, userId)) {
            if (cb != null) {
                cb.onSuccess(userId, token);
            }
        } else {
            ActivityLauncher.launch(activity, LoginChannel.TWITTER.getId(),
                    new TransmissionData.ApiLoginData(newCb));
        }
    }

    @Override
    public void login(Activity activity, boolean forceReauth, final LoginCallback cb) {
        initTwitter(activity);
        // When forceReauth is true, the authorize flow is skipped and the stored session is used,
        // which fails if there is none. When false, the interactive flow runs.
        if (forceReauth) {
            loginWithActiveSession(cb);
        } else {
            getAuthClient().cancelAuthorize();
            authCallback = new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException exception) {
                    notifyFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED), cb);
                }

                @Override
                public void success(Result<TwitterSession> sessionResult) {
                    handleSession(sessionResult.data, cb);
                }
            };

            // Forwards only results that carry the auth client's request code; results of other
            // activities are ignored.
            activityResultListener = new ActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                    if (requestCode == getAuthClient().getRequestCode()) {
                        getAuthClient().onActivityResult(requestCode, resultCode, intent);
                    }
                }
            };

            getAuthClient().authorize(activity, authCallback);
        }
    }

    @Override
    public LoginChannel getPlatform() {
        return LoginChannel.TWITTER;
    }

    /**
     * Runs in every flow with the consumer key and secret from ConfigUtils, so each call
     * initializes the SDK again.
     */
    public void initTwitter(Activity activity) {
        String consumerKey = ConfigUtils.getTwitterConsumerKey(activity);
        String consumerSecret = ConfigUtils.getTwitterConsumerSecret(activity);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
        com.twitter.sdk.android.core.Twitter
                .initialize(new TwitterConfig.Builder(activity).twitterAuthConfig(authConfig).build());
    }

}
