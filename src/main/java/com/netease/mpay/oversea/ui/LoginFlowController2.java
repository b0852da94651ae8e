/*
 * Hosts a single login page chosen by channel. The constructor asks createHandler for the
 * BaseLoginPage subclass that matches the channel, and each lifecycle call (activity result,
 * window focus, pause, resume, back press, destroy) is forwarded to that page when it is set.
 * onCreate either starts the page's login or, when the page is missing or not ready, ends the flow
 * with a cancel result built from the page's own error result.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.thirdapi.ApiLoginError;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApiFactory;

public class LoginFlowController2 extends BaseActivity {
    protected final LoginChannel loginType;
    /**
     * Holds the page that createHandler returned, and every callback below forwards to it.
     */
    protected BaseLoginPage handler;
    protected String channelName;
    protected TransmissionData.LoginData loginData;


    public LoginFlowController2(Activity a, LoginChannel type, TransmissionData.LoginData loginData) {
        super(a);
        // createHandler is called before the other fields are assigned, but in this class it reads
        // only its parameters and the inherited resultHandler.
        this.handler = createHandler(a, type, loginData);
        this.loginType = type;
        // The platform name is derived from the channel once and kept in channelName.
        this.channelName = ThirdPartyApiFactory.getPlatformName(a, loginType);
        this.loginData = loginData;
    }

    /**
     * Asks the page for its error result, or uses an empty ApiResult when there is no page.
     */
    protected ApiResult getErrorResult(ApiLoginError error) {
        ApiResult apiResult;
        if (handler != null) {
            apiResult = handler.createErrorResult(error);
        } else {
            apiResult = new ApiResult();
        }

        return apiResult;
    }

    public BaseLoginPage createHandler(Activity activity, LoginChannel channel, TransmissionData.LoginData loginData) {
        // Web pages (UNKNOWN: the data's url, e.g. the migrate code; INHERIT: the migrate-code login)
        // get LoginPage; channels without a dedicated page get the generic BaseLoginPage.
        switch (channel) {
            case UNKNOWN:
            case INHERIT:
                return new LoginPage(activity, channel, loginData, resultHandler);
            case GOOGLE:
                return new GoogleLoginHandler(activity, loginData, resultHandler);
            case TOKEN:
                return new TokenLogin(activity, loginData, resultHandler);
            case GUEST:
                return new GuestLogin(activity, loginData, resultHandler);
            default:
                return new BaseLoginPage(activity,channel,loginData,resultHandler) ;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the page is missing or reports that it is not ready, the flow ends as a cancel
        // instead of starting. A null mode in loginData is reported as LOGIN.
        if (handler == null || !handler.isReady()) {
            LoginResultHandler.CancelResult cancelResult = new LoginResultHandler.CancelResult(loginData.loginMode == null ? LoginMode.LOGIN : loginData.loginMode, getErrorResult(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED, 30)));
            resultHandler.dispatchResult(cancelResult, loginData.getCallback());
            return;
        }
        // Starting the login is left entirely to the page.
        handler.startLogin();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.log("onWindowFocusChanged:" + hasFocus);

        if (handler != null) {
            handler.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onPause() {
        if (handler != null) {
            handler.onPause();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (handler != null) {
            // The back press counts as consumed only when the page says so. Without a page it
            // returns false.
            return handler.onBackPressed();
        }
        return false;
    }

    @Override
    public void onResume() {
        Logger.log("onResume");
        if (handler != null) {
            handler.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.onDestroy();
        }
    }
}
