/*
 * Turns a login result into calls on an MpayLoginCallback, dialogs, and the ending of the SDK
 * activity. Results are LoginResult2 subclasses that travel between activities as a Serializable
 * extra: setResultAndFinish puts one in the result Intent with the type's ordinal as the result
 * code, and getResult reads it back. dispatchResult branches on the type. A success may first show
 * a bind prompt that starts a nested bind login, and a confirmed close reads stored login info to
 * build a User. Cancels and logouts go through handleFailure and notifyFailure, which translate
 * internal error codes into public ones.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.common.AlertMode;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginResultHandler {
    protected Activity activity;

    public LoginResultHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Maps internal login error codes to the public codes given to onFailure; for example 10004
     * gives 1001, 10008 gives 1003, and an unlisted code such as 10002 gives 1005.
     */
    private int toErrorCode(int apiLoginErrorCode) {
        switch (apiLoginErrorCode) {
            case 10001:
            case 10005:
                return 1002;
            case 10003:
            case 10010:
                return 1000;
            case 10004:
                return 1001;
            case 10006:
            case 10007:
            case 10008:
            case 10009:
                return 1003;
            default:
                return 1005;
        }
    }

    private void finishCloseView(CloseViewResult result, MpayLoginCallback callback) {
        User user = null;
        // Only a confirmed close builds a User. It needs a stored token and uid and a device
        // record with a name; if any of these is missing, onDialogFinish gets null, just as for an
        // unconfirmed close.
        if (result.confirmed) {
            SdkManager.getInstance().setRequestSdcardPermission(false);
            String gameId = SdkManager.getInstance().getGameId();
            LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getLoginInfo();
            KeyValueRecord keyValueRecord = new ProviderHub(activity, gameId).getDeviceProvider().getRecord();
            if (loginInfo == null || TextUtils.isEmpty(loginInfo.token) || TextUtils.isEmpty(loginInfo.uid) || keyValueRecord == null || TextUtils.isEmpty(keyValueRecord.name)) {
                setResultAndFinish(result);
                callback.onDialogFinish(null);
                return;
            }
            // This User takes the stored uid, account key, login type code, the device record's
            // name and the channels derived from the bound types, in that order.
            user = new User(loginInfo.uid, loginInfo.accountKey,  loginInfo.loginType.getCode(), keyValueRecord.name, LoginChannel.fromBindTypes(loginInfo.bindTypes));
        }
        // On both paths the activity's result is set and the activity finished before the callback
        // runs.
        setResultAndFinish(result);
        callback.onDialogFinish(user);
    }

    /**
     * retryable is set false in the FailureResult constructor and nothing shown changes it; the
     * first branch runs for an error already shown to the player (NO_ALERTER), which gets no
     * second dialog.
     */
    private void handleFailure(final FailureResult result, final MpayLoginCallback callback) {
        if (result != null && (result.retryable || result.error != null && result.error.alertType == AlertMode.NO_ALERTER)) {
            notifyFailure(result, callback);
        } else {
            if (activity instanceof MpayActivity) {
                // In the SDK's own activity the error is shown first and the callback is told only
                // after the player confirms; a null result shows an empty ApiResult.
                DialogHelper.DialogBuilder.create(activity, result != null ? result.error : new ApiResult(), new DialogHelper.Callback() {
                            @Override
                            public void onConfirm() {
                                if (callback != null) {
                                    notifyFailure(result, callback);
                                }
                            }
                        }
                ).show();
            } else {
                // Outside MpayActivity no dialog is shown: the raw code goes out without
                // toErrorCode, defaulting to 10003 with a null message, and the activity gets no
                // result and is not finished.
                int errorCode = 10003;
                String errorMessage = null;
                if (result != null && result.error != null) {
                    errorCode = result.error.code;
                    errorMessage = result.error.message;
                }
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }
        }
    }

    private void finishLoginSuccess(final LoginSuccessResult result) {
        setResultAndFinish(result);
    }

    private void notifyLoginSuccess(final LoginSuccessResult result, final MpayLoginCallback callback) {
        // The shared logged-in flag is set before the callback, so it already reads true inside
        // onLoginSuccess.
        SdkManager.getChannelData().loggedIn.set(true);
        // Unlike finishCloseView, this User is built from displayName, accessToken, the login type
        // code, userId and the bound channels, in that order.
        User user = new User(result.displayName, result.accessToken, result.loginType.getCode(), result.userId, LoginChannel.fromBindTypes(result.bindTypes));
        if (callback != null) {
            callback.onLoginSuccess(user);
        }
    }

    private void showBindPrompt(final boolean enforced, final LoginSuccessResult result, final MpayLoginCallback callback) {
        final String bindButton = activity.getString(R.string.netease_mpay_oversea__go_bind);
        // enforced swaps both the cancel label and the tips text; the same tips text is reused as
        // the failure message when an enforced bind is refused.
        final String cancel = enforced ? activity.getString(R.string.netease_mpay_oversea__confirm_cancel) : activity.getString(R.string.netease_mpay_oversea__login_guest_bind_tips_ignore);
        final String tips = enforced ? activity.getString(R.string.netease_mpay_oversea__login_guest_bind_tips_enforced) : activity.getString(R.string.netease_mpay_oversea__login_guest_bind_tips);
        DialogHelper.DialogBuilder.create(activity, tips, bindButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm starts a BIND_USER login in a new screen, and its callback
                        // decides the outcome; a non-enforced prompt falls back to the original
                        // guest result whenever binding does not complete.
                        ActivityLauncher.start(activity, new TransmissionData.LoginData(LoginMode.BIND_USER, tips, new MpayLoginCallback() {
                            @Override
                            public void onLoginSuccess(User user) {
                                if (callback != null) {
                                    callback.onLoginSuccess(user);
                                }
                                openVerifyWeb();
                                finishActivity();
                            }

                            @Override
                            public void onDialogFinish(User user) {
                                // Example: a non-enforced prompt with a null user opens the verify
                                // page, finishes with the guest result and reports it as a
                                // success; the return skips finishActivity below, leaving the
                                // finishing to finishLoginSuccess.
                                if (user == null) {
                                    if (!enforced) {
                                        openVerifyWeb();
                                        finishLoginSuccess(result);
                                        notifyLoginSuccess(result, callback);
                                        return;
                                    } else if (callback != null) {
                                        callback.onFailure(1000, tips);
                                    }
                                } else {
                                    // An enforced bind accepts the returned user only when its
                                    // login type is not UNKNOWN; for example, enforced with
                                    // UNKNOWN's code reports failure 1000 with the tips text.
                                    if (!enforced || user.loginType != LoginChannel.UNKNOWN.getCode()) {
                                        if (callback != null) {
                                            callback.onLoginSuccess(user);
                                        }
                                        openVerifyWeb();
                                    } else {
                                        if (callback != null) {
                                            callback.onFailure(1000, tips);
                                        }
                                    }
                                }
                                finishActivity();
                            }

                            @Override
                            public void onFailure(int errorCode, String errmsg) {
                                // A bind failure ends the login only when binding is enforced;
                                // otherwise the guest login still succeeds.
                                if (enforced) {
                                    if (callback != null) {
                                        callback.onFailure(errorCode, errmsg);
                                    }
                                    finishActivity();
                                } else {
                                    openVerifyWeb();
                                    finishLoginSuccess(result);
                                    notifyLoginSuccess(result, callback);
                                }
                            }

                            @Override
                            public void onUserLogout() {
                                finishActivity();
                                if (callback != null) {
                                    callback.onUserLogout();
                                }
                            }
                        }));
                    }
                },
                cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel on the prompt follows the same rule: an enforced prompt fails
                        // with 1000 and the tips text, an optional one continues as a guest
                        // success.
                        if (enforced) {
                            if (callback != null) {
                                callback.onFailure(1000, tips);
                            }
                            finishActivity();
                        } else {
                            openVerifyWeb();
                            finishLoginSuccess(result);
                            notifyLoginSuccess(result, callback);
                        }
                    }
                }).show();
    }

    private void openVerifyWeb() {
        // The verify page is not opened while the permission-retry flag is set.
        if (SdkManager.getInstance().isRequestPermissionRetry()) {
            return;
        }
        String gameId = SdkManager.getInstance().getGameId();
        VerifyWebPage.start(activity, new TransmissionData.VerifyWebData(com.netease.mpay.oversea.account.model.request.VerifyWebRequest.Factory.create(activity, gameId), null));
    }

    private void notifyFailure(final FailureResult result, final MpayLoginCallback callback) {
        // A logout becomes onUserLogout unless it happened in LOGIN_BIND; a logout during
        // LOGIN_BIND is reported as an ordinary failure below.
        if (result != null && ResultType.LOGOUT == result.type && result.scene != LoginMode.LOGIN_BIND) {
            setResultAndFinish(result);
            callback.onUserLogout();
            return;
        }
        // A missing error is treated as 10001, which toErrorCode turns into 1002.
        final int errorCode = toErrorCode(result != null && result.error != null ? result.error.code : 10001);
        String errorMessage = result != null && result.error != null ? result.error.message : "";
        // Example: the default CancelResult carries 10003 and an empty message, so the callback
        // gets 1000 with bind_error_cancel for BIND_USER or API_BIND scenes, and
        // login_error_cancel otherwise.
        if (TextUtils.isEmpty(errorMessage)) {
            int errRes;
            if (LoginMode.BIND_USER == result.scene || LoginMode.API_BIND == result.scene) {
                errRes = R.string.netease_mpay_oversea__bind_error_cancel;
            } else {
                errRes = R.string.netease_mpay_oversea__login_error_cancel;
            }
            errorMessage = activity.getString(errRes);
        }
        // As on the other paths, the result is handed back before the callback runs.
        setResultAndFinish(result);
        callback.onFailure(errorCode, errorMessage);
    }

    @Nullable
    public LoginResult2 getResult(Intent intent) {
        if (intent == null) return null;
        LoginResult2 result = null;
        // The result is looked up under the RESULT key, first with getSerializableExtra and then
        // in the extras bundle; any exception, such as a failed cast to LoginResult2, is logged
        // and null is returned.
        try {
            Bundle data = intent.getExtras();
            result = (LoginResult2) intent.getSerializableExtra(ResultKey.RESULT.name());
            if (data != null && result == null) {
                result = (LoginResult2) data.getSerializable(ResultKey.RESULT.name());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    public void finishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void handleResultIntent(Intent intent, MpayLoginCallback callback) {
        final LoginResult2 result = getResult(intent);
        if (result == null) return;
        // A CANCEL read from an Intent only shows its error in a dialog; the callback is not
        // called and the activity is not finished here.
        if (ResultType.CANCEL == result.type) {
            DialogHelper.DialogBuilder.create(activity, ((CancelResult) result).error, null).show();
        } else {
            dispatchResult(result, callback);
        }
    }

    protected void setResultAndFinish(final LoginResult2 result) {
        // The result code is the type's ordinal, so CANCEL is 0 (the same value as
        // Activity.RESULT_CANCELED), LOGIN_SUCCESS 1, LOGOUT 2 and CLOSE_VIEW 3; other activities
        // get neither a result nor a finish.
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof MpayActivity) {
                Intent intent = new Intent();
                intent.putExtra(ResultKey.RESULT.name(), result);
                activity.setResult(result.type.ordinal(), intent);
                activity.finish();
            }
        }
    }

    public void dispatchResult(final LoginResult2 result, final MpayLoginCallback callback) {
        // A finishing activity makes this a no-op, so a dispatch after the activity has been
        // finished is dropped.
        if (result == null || activity == null || activity.isFinishing()) return;
        // Without a callback, the result only goes back to the calling activity through
        // setResultAndFinish.
        if (callback == null) {
            setResultAndFinish(result);
            return;
        }
        switch (result.type) {
            case LOGIN_SUCCESS:
                // The casts rely on each subclass constructor setting its matching type.
                LoginSuccessResult res = (LoginSuccessResult) result;
                // a non-zero flag asks the guest to bind first; 2 makes binding mandatory
                if (res.flag != 0) {
                    showBindPrompt(2 == res.flag, res, callback);
                } else {
                    openVerifyWeb();
                    finishLoginSuccess(res);
                    notifyLoginSuccess(res, callback);
                }
                break;
            case CLOSE_VIEW:
                finishCloseView((CloseViewResult) result, callback);
                break;
            case CANCEL:
                // Cancels and logouts share handleFailure; notifyFailure later tells them apart by
                // type and scene.
                handleFailure((CancelResult) result, callback);
                break;
            case LOGOUT:
                handleFailure((LogoutResult) result, callback);
                break;
        }
    }

    /**
     * Base of all results; it crosses activities as a Serializable Intent extra, so the
     * non-transient fields of its subclasses are serialized with it.
     */
    public static class LoginResult2 implements Serializable {
        public ResultType type;
        public LoginMode scene;

        LoginResult2(ResultType type, LoginMode scene) {
            this.type = type;
            this.scene = scene;
        }
    }

    public static class CancelResult extends FailureResult {
        public CancelResult(LoginMode scene) {
            // Default cancel: code 10003 and an empty message, which notifyFailure replaces with
            // the scene's cancel text.
            this(scene, new ApiResult(10003, ""));
        }

        public CancelResult(LoginMode scene, ApiResult error) {
            super(ResultType.CANCEL, scene, error);
        }
    }

    public static class LogoutResult extends FailureResult {
        public LogoutResult(LoginMode scene, ApiResult error) {
            super(ResultType.LOGOUT, scene, error);
        }
    }

    public static class FailureResult extends LoginResult2 {
        public ApiResult error;
        private boolean retryable;

        FailureResult(ResultType type, LoginMode scene, ApiResult error) {
            super(type, scene);
            this.error = error;
            this.retryable = false;
        }
    }

    public static class LoginSuccessResult extends LoginResult2 {
        public final String userName;
        public final LoginChannel loginType;
        public final String userId;
        public final String accessToken;
        public final ArrayList<LoginChannel> bindTypes;
        public final int flag;
        public final String displayName;

        /**
         * Maps AccountInfo by position: uid becomes displayName, sessionId becomes userName,
         * accountType becomes loginType, userName becomes accessToken, accountTypes becomes
         * bindTypes, and expireTime becomes flag, the value dispatchResult checks for a bind
         * prompt.
         */
        public LoginSuccessResult(LoginMode scene, String userId, AccountInfo accountInfo) {
            this(scene, userId,
                    accountInfo.uid,
                    accountInfo.sessionId,
                    accountInfo.accountType,
                    accountInfo.userName,
                    accountInfo.accountTypes,
                    accountInfo.expireTime
            );
        }

        private LoginSuccessResult(LoginMode scene, String userId, String displayName, String userName, LoginChannel loginType, String accessToken, ArrayList<LoginChannel> bindTypes, int flag) {
            super(ResultType.LOGIN_SUCCESS, scene);
            this.userId = userId;
            this.displayName = displayName;
            this.userName = userName;
            this.accessToken = accessToken;
            this.bindTypes = bindTypes;
            // A null login type is stored as UNKNOWN, so getCode in notifyLoginSuccess never runs
            // on null.
            this.loginType = loginType == null ? LoginChannel.UNKNOWN : loginType;
            this.flag = flag;
        }
    }

    public static class CloseViewResult extends LoginResult2 {
        public boolean confirmed = false;

        public CloseViewResult() {
            // A close carries no scene, so scene is null for every CloseViewResult.
            super(ResultType.CLOSE_VIEW, null);
        }

        public CloseViewResult(boolean confirmed) {
            this();
            this.confirmed = confirmed;
        }
    }

    /**
     * Declaration order matters, since setResultAndFinish sends the ordinal as the activity result
     * code.
     */
    public enum ResultType {
        CANCEL,
        LOGIN_SUCCESS,
        LOGOUT,
        CLOSE_VIEW;
    }

    private enum ResultKey {
        /**
         * Its name, RESULT, is the extra key used both to store and to read a result.
         */
        RESULT
    }
}
