/*
 * Logs in through the LINE game SDK and checks whether its stored authorization is still valid.
 * Each entry point calls initSdk, queues its callback on the shared LineAuthHandler, then starts
 * an asynchronous SDK call. The SDK listeners turn each result into a Message. The handler handles
 * it on the main looper and drains the matching callback queue. Login results use 100 for success
 * and 101 or 103 for failure, and validity checks use 104. When initState is not SUCCESS, each
 * public flow reports a failure instead of calling the SDK.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.linecorp.lgcorelite.LGCoreLiteAPIFactory;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGInitState;
import com.linecorp.lgcorelite.state.LGLoginState;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.config.ConfigUtils;
import com.netease.mpay.oversea.provider.model.LoginChannel;

import java.util.ArrayList;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public class LineLoginApi2 extends LoginProvider {

    /**
     * Receives one validity result; true means the SDK reported the stored authorization as valid.
     */
    public static interface AuthValidCallback {
        public void onAuthValid(boolean isValid);
    }

    /**
     * Main-thread dispatcher shared by every LineLoginApi2 instance. It keeps two FIFO queues of
     * pending callbacks, and each message drains the whole queue for its kind. Callers waiting
     * together are answered by one SDK result, and callbacks added later wait for the next one.
     */
    public static class LineAuthHandler extends Handler {

        private static LineAuthHandler instance;

        /**
         * Creates the single handler lazily under a class lock. Because the constructor binds to
         * the main looper, any thread can create it.
         */
        public static LineAuthHandler getInstance() {
            synchronized (LineAuthHandler.class) {
                if (instance == null) {
                    instance = new LineAuthHandler();
                }
            }
            return instance;
        }

        private final ArrayList<AuthValidCallback> authCallbacks = new ArrayList<>();
        private final ArrayList<LoginCallback> loginCallbacks = new ArrayList<LoginCallback>();

        private LineAuthHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Null callbacks are dropped. This method and handleMessage are synchronized on the
         * handler, so a callback is never added while a queue is being drained.
         */
        public synchronized void addLoginCallback(LoginCallback cb) {
            if (cb != null) {
                loginCallbacks.add(cb);
            }
        }

        public synchronized void addAuthCallback(AuthValidCallback cb) {
            if (cb != null) {
                authCallbacks.add(cb);
            }
        }

        /**
         * Callbacks are removed from the front before they are called, so each registration fires
         * at most once, in the order it was added.
         */
        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                Logger.log("LOGIN SUCCESS，handle message, callback:" + loginCallbacks.size());
                try {
                    // The cast, the data accessors or a callback can throw. The catch then sends
                    // LOGIN_FAILED to the callbacks still queued, while those already called keep
                    // their success.
                    LGLoginData item = (LGLoginData) msg.obj;
                    String uid = item.mid();
                    String token = item.accessToken();
                    while (!loginCallbacks.isEmpty()) {
                        LoginCallback cb = loginCallbacks.remove(0);
                        cb.onSuccess(uid, token);
                    }
                } catch (Exception e) {
                    while (!loginCallbacks.isEmpty()) {
                        LoginCallback cb = loginCallbacks.remove(0);
                        cb.onFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED));
                    }
                }
                break;
            case 103:
                // 103 comes from onRetryLogin, and callers see it as a plain login failure.
                Logger.log("LOGIN RETRY，handle message, callback:" + loginCallbacks.size());
                while (!loginCallbacks.isEmpty()) {
                    LoginCallback cb = loginCallbacks.remove(0);
                    cb.onFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED));
                }
                break;
            case 101:
                Logger.log("LOGIN FAILED，handle message, callback:" + loginCallbacks.size());
                while (!loginCallbacks.isEmpty()) {
                    LoginCallback cb = loginCallbacks.remove(0);
                    // Only this case passes the SDK error code on, read from arg1 as set in
                    // onLoginResult.
                    cb.onFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED, msg.arg1));
                }
                break;
            case 102:
                Logger.log("LOGIN UNKNOWN，handle message, callback:" + loginCallbacks.size());
                while (!loginCallbacks.isEmpty()) {
                    LoginCallback cb = loginCallbacks.remove(0);
                    cb.onFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED));
                }
                break;
            case 104:
                Logger.log("AUTH VALID，handle message, callback:" + authCallbacks.size());
                while (!authCallbacks.isEmpty()) {
                    AuthValidCallback cb = authCallbacks.remove(0);
                    // Only an arg2 of 1 reports valid; any other value reports invalid to each
                    // waiting callback.
                    cb.onAuthValid(msg.arg2 == 1);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Passed with serverMode to the SDK factory in initSdk.
     */
    private final String securityLevel = "HIGH";

    private final String serverMode = "REAL";

    private void clearAuthInfo() {
        if (LGCoreLiteAPIFactory.getInstance() != null) {
            LGCoreLiteAPIFactory.getInstance().deleteAuthInfo();
        }
    }

    /**
     * The LINE access token is the credential sent, and userId is not used. A null token gives an
     * empty list.
     */
    @Override
    public ArrayList<LoginParam> buildParams(String userId, String accessToken) {
        ArrayList<LoginParam> params = new ArrayList<LoginParam>();
        if (accessToken != null) {
            params.add(new AuthCodeParam("access_token", accessToken));
        }
        return params;
    }

    @Override
    public void logout() {
        clearAuthInfo();
    }

    /**
     * Starts as UNKNOWN, so the first initSdk call creates the SDK instance. It is then set from
     * the SDK's init result, or to FAIL when setup throws.
     */
    private LGInitState initState = LGInitState.UNKNOWN;

    /**
     * Login listener installed each time initSdk creates the SDK instance. It holds no state and
     * only posts messages to LineAuthHandler.
     */
    private static class LineLoginListener implements LGCoreLiteListener {

        /**
         * The first branch needs data to be present, and a token is still required. A success with
         * an empty token is reported as a failure, with error.code() as its code when an error is given.
         */
        @Override
        public void onLoginResult(LGLoginState status, LGLoginData data, LGErrorResponse error) {
            Logger.log("Line Game:status:" + status.getCode());
            // The message targets the shared handler, so sendToTarget queues the result on the
            // main thread whichever thread the SDK calls from.
            Message msg = LineAuthHandler.getInstance().obtainMessage();
            if (status == LGLoginState.SUCCESS && data != null) {
                String token = data.accessToken();
                Logger.log("Line Game:success");
                if (!TextUtils.isEmpty(token)) {
                    msg.obj = data;
                    msg.what = 100;
                } else {
                    msg.what = 101;
                    if (error != null) {
                        msg.arg1 = error.code();
                    }
                }
            } else {
                msg.what = 101;
                msg.arg1 = error.code();
            }
            msg.sendToTarget();
        }

        @Override
        public void onRetryLogin() {
            Message msg = LineAuthHandler.getInstance().obtainMessage();
            msg.what = 103;
            msg.sendToTarget();
        }

    }

    /**
     * Passed only to isAuthValid in this class. Every callback except onIsAuthValidAsyncComplete
     * only logs.
     */
    private static class LineSocialGraphListener implements LGCoreLiteSocialGraphListener {

        @Override
        public void onGetMyFriendsAsyncComplete(int status, String statusMsg, Users users) {
            Logger.log("Line Game:status:" + status + ", statusMessage:" + statusMsg);
        }

        @Override
        public void onGetMyGameFriendsAsyncComplete(int status, String statusMsg, Users users) {
            Logger.log("Line Game:status:" + status + ", statusMessage:" + statusMsg);
        }

        @Override
        public void onGetMyNonGameFriendsAsyncComplete(int status, String statusMsg, Users users) {
            Logger.log("status:" + status + ", statusMessage:" + statusMsg);
        }

        @Override
        public void onGetMyProfileAsyncComplete(int status, String statusMsg, Profile profile) {
            Logger.log("Line Game:status:" + status + ", statusMessage:" + statusMsg);
        }

        @Override
        public void onGetProfilesAsyncComplete(int status, String statusMsg, Users users) {
            Logger.log("Line Game:status:" + status + ", statusMessage:" + statusMsg);
        }

        @Override
        public void onIsAuthValidAsyncComplete(int status, String statusMsg, boolean isValid) {
            Logger.log("status:" + status + ", statusMessage:" + statusMsg + ", isValid:" + isValid);
            // Packs the result into message 104: arg1 holds the status, arg2 holds validity as 1
            // or 0, and obj holds the status message. The handler reads only arg2.
            Message msg = LineAuthHandler.getInstance().obtainMessage();
            msg.what = 104;
            msg.arg1 = status;
            msg.arg2 = isValid ? 1 : 0;
            msg.obj = statusMsg;
            msg.sendToTarget();
        }

        @Override
        public void onSendMessageAsyncComplete(int status, String statusMsg) {
            Logger.log("Line Game:status:" + status + ", statusMessage:" + statusMsg);
        }

    }

    @Override
    public void initSdk(Activity activity) {
        // Initializes again when the last attempt did not succeed or the SDK singleton is gone.
        // While the state stays SUCCESS and the singleton exists, later calls do nothing. Example:
        // a first call that throws sets FAIL, so the next call runs createInstance again.
        if ((LGInitState.SUCCESS != this.initState) || (LGCoreLiteAPIFactory.getInstance() == null)) {
            try {
                LGCoreLiteAPIFactory.createInstance(activity, ConfigUtils.getLineGameId(activity), securityLevel,
                        serverMode, new LineLoginListener());
                this.initState = LGCoreLiteAPIFactory.getInstance().init();
            } catch (Exception e) {
                // Any setup exception is recorded as FAIL, so callers take their failure path.
                // This includes a null singleton after createInstance.
                this.initState = LGInitState.FAIL;
            }
            Logger.log("lgInitState:" + this.initState.getCode());
        }
    }

    /**
     * Reports validity to cb as (300, true) or (303, false), and deletes the stored auth info when
     * it is invalid. The callback is queued before isAuthValid runs, so the 104 message finds it
     * waiting. If init failed, (303, false) is reported at once.
     */
    public void checkAuthValid(Activity activity, CheckApiAuthCallback cb) {
        initSdk(activity);
        if (LGInitState.SUCCESS == this.initState) {
            LineAuthHandler.getInstance().addAuthCallback(new AuthValidCallback() {

                @Override
                public void onAuthValid(boolean isValid) {
                    if (!isValid) {
                        LGCoreLiteAPIFactory.getInstance().deleteAuthInfo();
                    }
                    int errorCode;
                    if (isValid) {
                        errorCode = 300;
                    } else {
                        errorCode = 303;
                    }
                    if (cb != null) {
                        cb.isAuthValid(errorCode, isValid);
                    }
                }
            });

            LGCoreLiteAPIFactory.getInstance().isAuthValid(new LineSocialGraphListener());
        } else {
            cb.isAuthValid(303, false);
        }
    }

    /**
     * Logs in only when the stored authorization is valid. The validity callback queues a login
     * callback and only then calls login, so the two SDK calls run in sequence. Invalid auth or a
     * failed init reports LOGIN_FAILED without calling login.
     */
    public void loginIfAuthValid(Activity activity, LoginCallback cb) {
        initSdk(activity);
        if (LGInitState.SUCCESS == this.initState) {
            LineAuthHandler.getInstance().addAuthCallback(new AuthValidCallback() {

                @Override
                public void onAuthValid(boolean isValid) {
                    if (isValid) {
                        LineAuthHandler.getInstance().addLoginCallback(new LoginCallback() {

                            @Override
                            public void onSuccess(String uid, String token) {
                                Logger.log("Line Game:onSuccess, uid:" + uid);
                                if (cb == null) {
                                    return;
                                }
                                if (TextUtils.isEmpty(token)) {
                                    cb.onFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED));
                                } else {
                                    cb.onSuccess(uid, token);
                                }
                            }

                            @Override
                            public void onFailure(ApiLoginError error) {
                                Logger.log("Line Game:" + "onFailure:" + (error != null ? error.errorCode : "unknown"));
                                if (cb != null) {
                                    // Any SDK error, including its code, is collapsed to a plain
                                    // LOGIN_FAILED for the caller.
                                    cb.onFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED));
                                }
                            }
                        });
                        LGCoreLiteAPIFactory.getInstance().login(activity);
                    } else {
                        if (cb != null) {
                            cb.onFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED));
                        }
                    }
                }
            });
            LGCoreLiteAPIFactory.getInstance().isAuthValid(new LineSocialGraphListener());
        } else {
            if (cb != null) {
                cb.onFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED));
            }
        }
    }

    /**
     * Logs in and accepts the result only if the user id is in oldToken, the JSON array of bound
     * ids. It reports 205 for an empty oldToken, 203 for an unbound user, and 204 for an empty
     * uid, a login failure or a failed init. Each failure after the login call deletes the stored
     * auth info.
     */
    public void syncLogin(Activity activity, final String oldToken, final SyncApiAuthCallback cb) {
        if (TextUtils.isEmpty(oldToken)) {
            if (cb != null) {
                cb.onFailure(205);
            }
            return;
        }
        initSdk(activity);
        if (LGInitState.SUCCESS == this.initState) {
            LineAuthHandler.getInstance().addLoginCallback(new LoginCallback() {

                @Override
                public void onSuccess(String uid, String token) {
                    Logger.log("Line Game:onSuccess, uid:" + uid);
                    if (cb == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(uid)) {
                        LGCoreLiteAPIFactory.getInstance().deleteAuthInfo();
                        cb.onFailure(204);
                    } else if (ApiUtils.isBound(oldToken, uid)) {
                        cb.onSuccess(uid, token);
                    } else {
                        LGCoreLiteAPIFactory.getInstance().deleteAuthInfo();
                        cb.onFailure(203);
                    }
                }

                @Override
                public void onFailure(ApiLoginError error) {
                    Logger.log("Line Game:" + "onFailure:" + (error != null ? error.errorCode : "unknown"));
                    LGCoreLiteAPIFactory.getInstance().deleteAuthInfo();
                    if (cb != null) {
                        cb.onFailure(204);
                    }
                }
            });
            LGCoreLiteAPIFactory.getInstance().login(activity);
        } else {
            cb.onFailure(204);
        }
    }

    /**
     * forceReauth is not read. The caller's cb is queued as is, so it gets the SDK error code from
     * message 101. The listener has already turned an empty token into 101.
     */
    @Override
    public void login(Activity activity, boolean forceReauth, LoginCallback cb) {
        initSdk(activity);
        if (LGInitState.SUCCESS == this.initState) {
            LineAuthHandler.getInstance().addLoginCallback(cb);
            LGCoreLiteAPIFactory.getInstance().login(activity);
        } else {
            if (cb != null) {
                cb.onFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED));
            }
        }
    }

    @Override
    public LoginChannel getPlatform() {
        return LoginChannel.LINE_GAME;
    }

}
