/*
 * Runs the guest login flow. launch may first show the storage permission page, then starts the
 * guest page with the login data stored under "data". doLogin builds a guest LoginTask whose
 * request depends on the login mode. validateLogin passes the server result to
 * handleExistingAccount, which reads the result's channels and does one of three things: shows a
 * dialog that can restart the flow as a new game, shows the server message when switching
 * accounts, or hands the login to the first real channel. When none of these applies,
 * validateLogin dispatches a logout with the unknown-type message.
 */
package com.netease.mpay.oversea.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.AlertMode;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.common.util.ActivityUtils;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.task.LoginTask;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.thirdapi.ApiLoginError;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;

public class GuestLogin extends BaseLoginPage {

    GuestLogin(Activity activity, TransmissionData.LoginData cacheLoginData, LoginResultHandler resultHandler) {
        super(activity, LoginChannel.GUEST, cacheLoginData, resultHandler);
    }

    /**
     * Converts each integer value with LoginChannel.fromValue and keeps the input order, so two
     * values give two channels. An empty list gives an empty list.
     */
    private ArrayList<LoginChannel> toAccountTypes(ArrayList<Integer> channels) {
        ArrayList<LoginChannel> accountChannels = new ArrayList<>();
        for (int i = 0; i < channels.size(); ++i) {
            accountChannels.add(LoginChannel.fromValue(channels.get(i)));
        }
        return accountChannels;
    }

    public static void launch(final Activity activity, final TransmissionData.LoginData data) {
        // The permission page is shown only when all three hold: the settings say no request has
        // been made yet, the SDK allows requests, and the permission is not already held. In every
        // other case the guest page starts at once.
        if (!SdkManager.getSettings().hasRequestPermission && SdkManager.getInstance().isEnableRequestPermission() && !ActivityUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            StoragePermissionActivity.start(activity, new StoragePermissionActivity.PermissionCallback() {
                @Override
                public void onResult(boolean success) {
                    // The guest login goes on whether or not the permission was granted, because
                    // the flag is ignored.
                    launchGuestLogin(activity, data);
                }
            });
        } else {
            launchGuestLogin(activity, data);
        }
    }

    private static void launchGuestLogin(Activity activity, TransmissionData.LoginData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The same "data" key names both the bundle entry and the intent extra that wraps it.
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        ActivityLauncher.start(activity, 27, intent);
    }

    @Override
    protected void doLogin(String errorCode, String errorMsg) {
        LoginTask task = null;

        // The new-game modes send no uid and no extra params.
        if (loginData.loginMode == LoginMode.START_NEW_GAME || loginData.loginMode == LoginMode.START_NEW_GAME_WITHOUT_GUIDE) {
            task = new LoginTask(activity, SdkManager.getInstance().getGameId(),
                    LoginRequest.create(LoginChannel.GUEST, null, null, null, true,
                            loginData.loginMode, null), false, callback);
        } else if (loginData.loginMode == LoginMode.LOGIN || loginData.loginMode == LoginMode.AUTO_LOGIN
                || loginData.loginMode == LoginMode.LOGIN_BIND || loginData.loginMode == LoginMode.SWITCH_ACCOUNT) {
            //获取当前的匿名id
            String uid = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getGuestUid();
            ArrayList<LoginParam> loginParams = new ArrayList<>();
            // The "account" param is added only when a guest uid is stored, so the list can be
            // empty.
            if (!TextUtils.isEmpty(uid)) {
                AuthCodeParam codeParam = new AuthCodeParam("account", uid);
                loginParams.add(codeParam);
            }
            // The request carries the uid of the current loginInfo when one is set, and null
            // otherwise.
            task = new LoginTask(activity, SdkManager.getInstance().getGameId(),
                    LoginRequest.create(LoginChannel.GUEST, null, null,
                            loginInfo != null ? loginInfo.uid : null, true,
                            loginData.loginMode, loginParams), false, callback);
        } else {
            // Any other mode ends the flow as a cancel, and no task is created.
            resultHandler.dispatchResult(new LoginResultHandler.CancelResult(loginData.loginMode), loginData.getCallback());
            return;
        }

        task.execute();
    }

    @Override
    public boolean validateLogin(LoginMode mode, ApiResult apiResult) {
        // A false result means nothing was handled, so the message is replaced and the flow ends
        // as a logout.
        if (!handleExistingAccount(mode, apiResult)) {
            apiResult.message = activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
            resultHandler.dispatchResult(new LoginResultHandler.LogoutResult(mode, apiResult), loginData.getCallback());
            return false;
        }

        return true;
    }

    @Override
    protected ApiResult createErrorResult(ApiLoginError error) {
        // Every error maps to code 10001 with an empty message, whatever the error is.
        return new ApiResult(10001, "");
    }

    protected boolean handleExistingAccount(final LoginMode loginMode, final ApiResult apiResult) {
        // A null result or an empty channel list counts as not handled.
        if (null == apiResult || apiResult.channels.size() <= 0) {
            return false;
        }

        String currentGuestUid = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().getGuestUid();
        // Tips are needed only when the settings enable them, a guest uid is stored, and the
        // current loginInfo belongs to a channel other than GUEST.
        boolean needTips = SdkManager.getSettings().guestBindTipsEnabled && !TextUtils.isEmpty(currentGuestUid) && loginInfo != null && LoginChannel.GUEST != loginInfo.loginType;
        // LOGIN_BIND always shows the dialog. Other modes show it only when tips are needed,
        // except SWITCH_ACCOUNT. For example, LOGIN with tips needed shows the dialog, while
        // SWITCH_ACCOUNT falls through to the next branch.
        if (LoginMode.LOGIN_BIND == loginMode || (needTips && LoginMode.SWITCH_ACCOUNT != loginMode)) {
            String loginTips = activity.getString(R.string.netease_mpay_oversea__login_guest_bounded_tips);
            String yes = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            String no = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
            DialogHelper.createDialog(activity, loginTips, yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming swaps in START_NEW_GAME data that keeps the same callback, so the
                    // restarted doLogin takes its first branch.
                    loginData = new TransmissionData.LoginData(LoginMode.START_NEW_GAME, loginData.getCallback());
                    restartLogin();
                }
            }, no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Marks the result so that no alert is shown, then cancels with the mode
                    // alone.
                    apiResult.alertType = AlertMode.NO_ALERTER;
                    resultHandler.dispatchResult(new LoginResultHandler.CancelResult(loginMode), loginData.getCallback());
                }
            }).show();
            // Returns true right away because the outcome arrives later from a dialog button.
            return true;
        } else if (LoginMode.SWITCH_ACCOUNT == loginMode && !TextUtils.isEmpty(apiResult.message)) {
            String yes = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            DialogHelper.createPlainDialog(activity, apiResult.message, yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    apiResult.alertType = AlertMode.NO_ALERTER;
                    resultHandler.dispatchResult(new LoginResultHandler.CancelResult(loginMode, apiResult), loginData.getCallback());
                }
            }).show();
            return true;
        }


        // The first channel that is neither UNKNOWN nor GUEST wins. For example, channels that map
        // to [GUEST, GOOGLE] hand the login to GOOGLE and then finish this page.
        for (LoginChannel accountType : toAccountTypes(apiResult.channels)) {
            if (LoginChannel.UNKNOWN != accountType && LoginChannel.GUEST != accountType) {
                loginWithChannel(accountType, apiResult);
                resultHandler.finishActivity();
                return true;
            }
        }

        // Reached when every channel is GUEST or UNKNOWN.
        return false;
    }
}
