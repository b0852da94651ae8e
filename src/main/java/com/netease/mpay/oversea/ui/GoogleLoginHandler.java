/*
 * Runs the Google sign-in step of a login page and turns its failures into player-facing outcomes.
 * The channel is fixed to GOOGLE, createThirdApi picks the Google Games provider or the plain
 * Google provider from channel data, and submitAuthCode sends the returned auth code to the server
 * through a LoginTask. Failures, cancels included, go through handleError. For three Play services
 * codes it either rewrites the message or shows a confirm dialog that reports the error once a
 * button is pressed. bindMode, loginData, loginInfo, useLoginInfo, activity and callback are
 * inherited, and both the request and the error path read them.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.account.error.ErrorMessageBuilder;
import com.netease.mpay.oversea.login.task.LoginTask;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.thirdapi.ApiLoginError;
import com.netease.mpay.oversea.thirdapi.GoogleGamesLoginProvider;
import com.netease.mpay.oversea.thirdapi.GoogleLoginProvider;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApi;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;

public class GoogleLoginHandler extends BaseLoginPage {
    public GoogleLoginHandler(Activity activity,
                              TransmissionData.LoginData loginData,
                              LoginResultHandler handler) {
        super(activity, LoginChannel.GOOGLE, loginData, handler);
    }

    @Override
    protected boolean isSilentLogin() {
        return false;
    }

    @Override
    protected ThirdPartyApi createThirdApi() {
        // Checked on every call, so the provider follows the channel data current at that moment;
        // both providers get the same login mode.
        if (SdkManager.getChannelData().isGoogleGamesMode()) {
            return new GoogleGamesLoginProvider(loginData.loginMode);
        } else {
            return new GoogleLoginProvider(loginData.loginMode);
        }
    }

    @Override
    public void cancelLogin() {
        // Cancel reuses the error path; LOGIN_CANCEL is not LOGIN_FAILED, so it skips the special
        // cases and ends in callback.onError.
        handleError(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_CANCEL));
    }

    @Override
    protected void handleError(ApiLoginError error) {
        final ApiResult apiResult = toApiResult(error);
        // code picks the branch below and is what the direct onError call reports, while the
        // dialog paths later report apiResult.code, which comes from toApiResult.
        final int code = GoogleLoginProvider.toErrorCode(error);
        // Special handling applies only to a failed normal login: bind mode and the REFRESH and
        // QUERY modes go straight to the plain onError.
        if (!bindMode) {
            if (ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED == error.code &&
                    LoginMode.REFRESH != loginData.loginMode &&
                    LoginMode.QUERY != loginData.loginMode) {
                final Integer errorCode = error.errorCode;
                // 10007 only gets a fuller message and then falls through to callback.onError
                // below.
                if (code == 10007) {
                    String message = new ErrorMessageBuilder(SdkManager.getInstance().getGameId())
                            .appendText(activity, R.string.netease_mpay_oversea__login_google_unsupported)
                            .appendCode(activity, errorCode)
                            .build().getMessage();
                    apiResult.message = message;
                } else if (code == 10009) {
                    String message = new ErrorMessageBuilder(SdkManager.getInstance().getGameId())
                            .appendText(activity, R.string.netease_mpay_oversea__login_google_service_disabled)
                            .appendCode(activity, errorCode)
                            .build().getMessage();
                    apiResult.message = message;
                    // The message set just above is the dialog's body text, so it has to be
                    // assigned before this call.
                    showSettingsDialog(apiResult);
                    return;
                } else if (code == 10008) {
                    String message = new ErrorMessageBuilder(SdkManager.getInstance().getGameId())
                            .appendText(activity, R.string.netease_mpay_oversea__login_google_service_need_update)
                            .appendCode(activity, errorCode)
                            .build().getMessage();
                    apiResult.message = message;
                    openPlayStore(apiResult);
                    return;
                }
            }
        }

        // Reached by 10007 with its rewritten message and by every case that did not return above.
        callback.onError(code, apiResult);
    }

    /**
     * Both buttons end in callback.onError with the message cleared, and the finally block makes
     * sure this happens even when no settings screen exists.
     */
    private void showSettingsDialog(final ApiResult apiResult) {
        showConfirmDialog(apiResult, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Opens the app-details settings screen for Google Play services, which the
                    // package: URI names, in a new task; 33 is only the request code given to
                    // startActivityForResult.
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:com.google.android.gms"));
                    activity.startActivityForResult(intent, 33);
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The text was already shown in the dialog, so the callback receives the
                    // result with its message cleared.
                    apiResult.message = null;
                    callback.onError(apiResult.code, apiResult);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                apiResult.message = null;
                callback.onError(apiResult.code, apiResult);
            }
        });
    }

    private void showConfirmDialog(final ApiResult apiResult, DialogInterface.OnClickListener confirmListener,
                                   DialogInterface.OnClickListener cancelListener) {
        String confirm = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
        String cancel = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
        DialogHelper.DialogBuilder.create(activity, apiResult.message, confirm, confirmListener, cancel, cancelListener).show();
    }

    private void openPlayStore(final ApiResult apiResult) {
        showConfirmDialog(apiResult, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The market: URI opens the store listing for Google Play services; if no app
                    // handles it, the exception is caught and the finally block still reports the
                    // error.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
                    activity.startActivityForResult(intent, 34);
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    apiResult.message = null;
                    callback.onError(apiResult.code, apiResult);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                apiResult.message = null;
                callback.onError(apiResult.code, apiResult);
            }
        });
    }

    @Override
    protected void submitAuthCode(String AppID, String authCode) {
        ArrayList<LoginParam> params = new ArrayList<>();
        params.add(new AuthCodeParam("auth_code", authCode));

        LoginTask task;
        // Both branches build the LoginTask the same way; bind mode passes no stored uid or token
        // and false for the boolean argument, while the normal path passes true.
        if (bindMode) {
            LoginRequest loginRequest = LoginRequest.create(LoginChannel.GOOGLE, null, null,
                    loginInfo != null ? loginInfo.uid : null, false, callback.getSceneId(), params);
            task = new LoginTask(activity, SdkManager.getInstance().getGameId(), loginRequest, true, callback);
        } else {
            // The stored uid and token are reused only when useLoginInfo is set, and loginInfo
            // must then be non-null because it is read without a check; the separate uid argument
            // is null whenever loginInfo is null.
            LoginRequest loginRequest = LoginRequest.create(LoginChannel.GOOGLE, useLoginInfo ? loginInfo.uid : null, useLoginInfo ? loginInfo.token : null,
                    loginInfo != null ? loginInfo.uid : null, true, callback.getSceneId(), params);
            task = new LoginTask(activity, SdkManager.getInstance().getGameId(), loginRequest, true, callback);
        }
        task.execute();
    }
}
