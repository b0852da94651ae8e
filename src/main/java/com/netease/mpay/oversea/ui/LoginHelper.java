/*
 * Static entry points for login, bind, unbind and auto login, each keyed by an Activity and a game
 * id. Each reads the stored LoginInfo through ProviderHub's login provider and checks it. It then
 * launches a channel activity through loginWithMode, starts TokenLogin, or runs an OrderTask.
 * SdkManager's channel data holds two shared flags, loggedIn and canAutoLogin, read by isLoggedIn
 * and shouldAutoLogin; logout and an expired auto login clear loggedIn. Failures are reported as
 * numeric codes, which bindAccount and unbindAccount translate from the codes they receive.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.account.model.TokenInfo;
import com.netease.mpay.oversea.login.task.LoginCallbackAdapter;
import com.netease.mpay.oversea.login.task.OrderTask;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.cache.DeviceInfoCache;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApiFactory;
import com.netease.mpay.oversea.widget.DialogHelper;

public class LoginHelper {
    /**
     * Always uses LOGIN_BIND mode. loginWithMode throws IllegalArgumentException for UNKNOWN, and
     * the catch turns that into failure 1002 with the not-supported message.
     */
    public static void loginByChannelId(Activity activity, int channelId, MpayLoginCallback mpayLoginCallback) {
        try {
            loginWithMode(activity, LoginChannel.fromId(channelId), LoginMode.LOGIN_BIND, mpayLoginCallback);
        } catch (IllegalArgumentException unused) {
            mpayLoginCallback.onFailure(1002, activity.getString(R.string.netease_mpay_oversea__login_channel_not_support));
        }
    }

    /**
     * Binding needs a valid stored login with a login type and at least one bind type, otherwise
     * it fails with 1006. GUEST and UNKNOWN cannot be bound and fail with 1007. Otherwise the
     * channel activity runs in API_BIND mode, and its login callback is adapted to the bind
     * callback.
     */
    public static void bindAccount(Activity activity, String gameId, int channelId, final MpayBindCallback mpayBindCallback) {
        LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getLoginInfo();
        if (loginInfo == null || !loginInfo.isValid() || loginInfo.loginType == null || loginInfo.bindTypes == null || loginInfo.bindTypes.isEmpty()) {
            mpayBindCallback.onFailure(1006, null);
            return;
        }
        LoginChannel channel = LoginChannel.fromId(channelId);
        if (LoginChannel.GUEST == channel || LoginChannel.UNKNOWN == channel) {
            mpayBindCallback.onFailure(1007, null);
        } else {
            loginWithMode(activity, channel, LoginMode.API_BIND, new MpayLoginCallback() {
                @Override
                public void onUserLogout() {
                    if (mpayBindCallback != null) {
                        mpayBindCallback.onUserLogout();
                    }
                }

                @Override
                public void onDialogFinish(User user) {
                    if (mpayBindCallback != null) {
                        // A finished dialog without a user counts as bind failure 1004.
                        if (user != null) {
                            mpayBindCallback.onBindSuccess(user);
                        } else {
                            mpayBindCallback.onFailure(1004, null);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    // Maps login codes to bind codes. 1000 becomes 1004, and 1001 and 1006 pass
                    // through unchanged. 1002 and 1003 become 1003, and everything else, including
                    // 1004 and 1005, becomes 1005. Example: 1002 arrives and the caller sees 1003.
                    int bindCode;
                    switch (code) {
                        case 1000:
                            bindCode = 1004;
                            break;
                        case 1001:
                            bindCode = 1001;
                            break;
                        case 1002:
                        case 1003:
                            bindCode = 1003;
                            break;
                        case 1004:
                        case 1005:
                        default:
                            bindCode = 1005;
                            break;
                        case 1006:
                            bindCode = 1006;
                            break;
                    }
                    if (mpayBindCallback != null) {
                        mpayBindCallback.onFailure(bindCode, message);
                    }
                }

                @Override
                public void onLoginSuccess(User user) {
                    if (mpayBindCallback != null) {
                        mpayBindCallback.onBindSuccess(user);
                    }
                }
            });
        }
    }

    /**
     * Same stored-login checks as bindAccount, but with codes 3003 and 3004. The unbind is an
     * OrderTask sent with the stored uid, token and the channel under BIND_USER mode.
     */
    public static void unbindAccount(Activity activity, String gameId, int channelId, final UnBindCallback unBindCallback) {
        LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getLoginInfo();
        if (loginInfo == null || !loginInfo.isValid() || loginInfo.loginType == null || loginInfo.bindTypes == null || loginInfo.bindTypes.isEmpty()) {
            unBindCallback.onFailure(3003, null);
            return;
        }
        final LoginChannel channel = LoginChannel.fromId(channelId);
        if (LoginChannel.GUEST == channel || LoginChannel.UNKNOWN == channel) {
            unBindCallback.onFailure(3004, activity.getString(R.string.netease_mpay_oversea__unbind_not_support));
        } else {
            new OrderTask(activity, gameId, loginInfo.uid, loginInfo.token, channel, new LoginCallbackAdapter<TokenInfo>(activity, gameId, LoginMode.BIND_USER) {
                @Override
                public void onLogout(ApiResult apiResult) {
                    if (unBindCallback != null) {
                        unBindCallback.onLogout();
                    }
                }

                @Override
                public void onSuccess(TokenInfo tokenInfo) {
                    if (unBindCallback != null) {
                        // The device id is the stored device record's name, or empty when there is
                        // no record.
                        KeyValueRecord deviceInfo = DeviceInfoCache.getInstance(activity, gameId).getRecord();
                        // the login as the task saved it, with the channel unbound
                        LoginInfo saved = new ProviderHub(activity, gameId).getLoginProvider().getLoginInfo();
                        String deviceId = deviceInfo == null ? "" : deviceInfo.name;
                        // The User's id, name, channel and bind list all come from the saved login
                        // rather than from tokenInfo.
                        unBindCallback.onSuccess(new User(saved.uid, saved.accountKey, saved.loginType.getChannelId(), deviceId, LoginChannel.fromBindTypes(saved.bindTypes)));
                    }
                }

                @Override
                public void onSuccess(String deviceId, AccountInfo accountInfo) {
                    if (unBindCallback != null) {
                        // This overload builds the User from the server's AccountInfo and the
                        // device id passed in with it.
                        unBindCallback.onSuccess(new User(accountInfo.uid, accountInfo.userName, accountInfo.accountType.getChannelId(), deviceId, LoginChannel.fromBindTypes(accountInfo.accountTypes)));
                    }
                }

                @Override
                public void onFailure(final int code, final ApiResult apiResult) {
                    // The caller learns of the failure only after the user confirms the alert that
                    // shows the server message.
                    DialogHelper.DialogBuilder.createAlert(activity, apiResult.message, activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (unBindCallback != null) {
                                unBindCallback.onFailure(mapErrorCode(code), apiResult.message);
                            }
                        }
                    }).show();
                }

                // 10002, 10003 and 10007 map to 3002, 10004 maps to 3001, and anything else maps
                // to 3005. Example: 10003 leaves the switch through break and returns 3002.
                private int mapErrorCode(int code) {
                    if (code != 10007) {
                        switch (code) {
                            case 10002:
                            case 10003:
                                break;
                            case 10004:
                                return 3001;
                            default:
                                return 3005;
                        }
                    }
                    return 3002;
                }

                @Override
                public void onRoleError(ApiResult apiResult) {
                    if (unBindCallback != null) {
                        // Role errors pass through as 10001 with the server message, without an
                        // alert.
                        unBindCallback.onFailure(10001, apiResult.message);
                    }
                }
            }).execute();
        }
    }

    /**
     * Three outcomes, chosen by the stored login. No login, or one with binding enabled, fails
     * with 1006 and finishes the activity. A login without a token has its login type refreshed
     * and reopens its channel in AUTO_LOGIN mode. A login with a token goes through TokenLogin. In
     * the last two cases the calling activity finishes after the launch, so the launched screen
     * takes over the flow.
     */
    public static void autoLogin(Activity activity, String gameId, final MpayLoginCallback mpayLoginCallback) {
        LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getLoginInfo();
        if (loginInfo == null || loginInfo.isBindEnabled()) {
            mpayLoginCallback.onFailure(1006, "");
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } else if (TextUtils.isEmpty(loginInfo.token)) {
            loginInfo.refreshLoginType();
            Logger.log("new LoginInfo:\nuid:" + loginInfo.uid + "\ntoken:" + loginInfo.token + "\ntype:" + loginInfo.loginType.name() + "\naccount:" + loginInfo.account);
            try {
                // If the refreshed type is UNKNOWN, loginWithMode throws and the catch shows the
                // expired dialog instead.
                loginWithMode(activity, loginInfo.loginType, LoginMode.AUTO_LOGIN, mpayLoginCallback);
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            } catch (IllegalArgumentException unused) {
                final ApiResult apiResult = new ApiResult(1006, activity.getString(R.string.netease_mpay_oversea__login_expired));
                DialogHelper.DialogBuilder.create(activity, apiResult, new DialogHelper.Callback() {
                    @Override
                    public void onConfirm() {
                        // Confirming the expired dialog clears loggedIn, so isLoggedIn returns
                        // false afterwards. It then reports 1006 and finishes.
                        SdkManager.getChannelData().loggedIn.set(false);
                        mpayLoginCallback.onFailure(1006, apiResult.message);
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }).show();
            }
        } else {
            // the token itself is kept out of the log
            Logger.log("LoginInfo:\nuid:" + loginInfo.uid + "\ntoken:" + (TextUtils.isEmpty(loginInfo.token) ? "" : "***") + "\ntype:" + loginInfo.loginType.name() + "\naccount:" + loginInfo.account);
            LoginMode loginMode = LoginMode.AUTO_LOGIN;
            // Only the mode and callback travel in LoginData; the token is not passed here.
            TokenLogin.launch(activity, new TransmissionData.LoginData(loginMode, mpayLoginCallback));
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Shared launch step. For any channel but UNKNOWN it starts the activity for the channel's id
     * with the mode and callback and returns true. For UNKNOWN it throws IllegalArgumentException,
     * so each caller chooses its own failure.
     */
    private static boolean loginWithMode(Activity activity, LoginChannel loginChannel, LoginMode loginMode, MpayLoginCallback mpayLoginCallback) {
        if (loginChannel != LoginChannel.UNKNOWN) {
            ActivityLauncher.launch(activity, loginChannel.getChannelId(), new TransmissionData.LoginData(loginMode, mpayLoginCallback));
            return true;
        }
        throw new IllegalArgumentException();
    }

    /**
     * False when there is no stored login or it has binding enabled. Otherwise the result is the
     * shared loggedIn flag, not a check of the token.
     */
    public static boolean isLoggedIn(Activity activity, String gameId) {
        LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getLoginInfo();
        if (loginInfo == null || loginInfo.isBindEnabled()) {
            return false;
        }
        return SdkManager.getChannelData().loggedIn.get();
    }

    /** A stored login that auto login can take up (the flag drops after an auto login found it expired). */
    public static boolean shouldAutoLogin(Activity activity, String gameId) {
        LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getLoginInfo();
        return loginInfo != null && loginInfo.isValid() && !loginInfo.isBindEnabled() && SdkManager.getChannelData().canAutoLogin.get();
    }

    /**
     * Clears the stored login and the loggedIn flag; canAutoLogin is left unchanged.
     */
    public static void logout(Activity activity, String gameId) {
        new ProviderHub(activity, gameId).getLoginProvider().clearLoginInfo();
        SdkManager.getChannelData().loggedIn.set(false);
    }

    /**
     * Delegates directly to ThirdPartyApiFactory.checkAuthValid with the same arguments.
     */
    public static boolean isThirdPartyAuthValid(Activity activity, String gameId, int channelId, CheckApiAuthCallback checkApiAuthCallback) {
        return ThirdPartyApiFactory.checkAuthValid(activity, gameId, channelId, checkApiAuthCallback);
    }

    /**
     * Delegates directly to ThirdPartyApiFactory.syncAuthCheck with the same arguments.
     */
    public static boolean getThirdPartyCredentials(Activity activity, String gameId, int channelId, SyncApiAuthCallback syncApiAuthCallback) {
        return ThirdPartyApiFactory.syncAuthCheck(activity, gameId, channelId, syncApiAuthCallback);
    }

    public static void refreshAccount(Activity activity, String gameId) {
        // The stored account is refreshed only when login is enabled in channel data; otherwise
        // nothing happens.
        if (SdkManager.getChannelData().isLoginEnabled()) {
            new ProviderHub(activity, gameId).getLoginProvider().refresh();
        }
    }
}
