/*
 * Hosts a web login page for one login channel and turns what the page reports into login results.
 * startLogin runs an init check and then showPage, which creates the PageView on first use, builds
 * the url, attaches a listener and installs the view as the activity's content. Account data from
 * the page goes through onLoginData, which builds a LoginInfo, may ask for storage permission when
 * the result is a guest login, and then calls finishLogin to save and report success. Errors go
 * through handleResult, which routes them to the logout, role-error or error callback. The page
 * field is shared by every lifecycle method.
 */
package com.netease.mpay.oversea.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.util.ActivityUtils;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.init.InitChecker;
import com.netease.mpay.oversea.login.LoginException;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.login.account.request.url.UrlBuilder;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.cache.DeviceInfoCache;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.thirdapi.DefaultApi;
import com.netease.mpay.oversea.thirdapi.InheritLoginProvider;
import com.netease.mpay.oversea.thirdapi.PsnApi;
import com.netease.mpay.oversea.thirdapi.SteamApi;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApi;
import com.netease.mpay.oversea.widget.DialogHelper;

public class LoginPage extends BaseLoginPage {

    /**
     * Read once at construction and used for every ProviderHub lookup in buildUrl.
     */
    private String gameKey;
    /**
     * Stays null until showPage creates it; each lifecycle method here except refresh checks for
     * null first.
     */
    private PageView page;

    public LoginPage(Activity activity, LoginChannel loginChannel, TransmissionData.LoginData loginData, LoginResultHandler resultHandler) {
        super(activity, loginChannel, loginData, resultHandler);
        gameKey = SdkManager.getInstance().getGameId();
    }

    @Override
    public void onHide() {
        if(page != null) {
            page.close();
        }
    }

    @Override
    public boolean onBackPressed() {
        if(page == null) {
            return false;
        }
        // The page consumes Back while it has somewhere to go back to; otherwise it is closed and
        // false lets the host handle Back itself.
        if(page.goBack()) {
            return true;
        } else {
            page.close();
            return false;
        }
    }

    public View getView() {
        if(page != null) {
            return page.getContentView();
        }
        return null;
    }

    /** Loads the page's url. */
    public void initialize() {
        if (page != null) {
            page.onShow();
        }
    }

    /**
     * Hosted as a page of its own: once the device is registered (as every request's task makes
     * it first; a fresh device has no record for the url), shows the web page in the host; closing
     * it closes the view.
     */
    @Override
    public void startLogin() {
        // The callback's code and reason are wrapped in an ApiResult and sent through
        // handleResult; the runnable goes on to show the page.
        new InitChecker().check(activity, new SdkManager.ResultCallback() {
            @Override
            public void onResult(int code, String reason) {
                handleResult(code, new ApiResult(code, reason));
            }
        }, new Runnable() {
            @Override
            public void run() {
                showPage();
            }
        });
    }

    private void showPage() {
        // The PageView is created only on the first call; later calls reuse it and only replace
        // its url and listener.
        if (page == null) {
            setView(new PageView(activity));
        }
        // A null view means createView has already dispatched a close result and finished the
        // activity, so nothing is installed.
        View view = createView(R.layout.netease_mpay_oversea__web_content_view, null, new PageView.Listener() {
            @Override
            public void onBack() {
                resultHandler.dispatchResult(new LoginResultHandler.CloseViewResult(), loginData.getCallback());
            }

            @Override
            public void onChannel(String channel) {
            }

            @Override
            public void onAccountInfo(AccountInfo accountInfo) {
                onLoginData(accountInfo);
            }

            @Override
            public void onError(int code, ApiResult result) {
                handleResult(code, result);
            }
        });
        if (view != null) {
            activity.setContentView(view);
            // The page is shown only after its view has been set as the activity's content.
            initialize();
        }
    }

    public void onStart() {
        if (page != null) {
            page.reload();
        }
    }

    public void onFinish() {
        if(page != null) {
            page.destroy();
        }
    }

    protected String buildUrl() {
        String originalUid = null;
        String bindUid = null;
        String sessionId = null;

        // Stored login info is read lazily and kept in cachedInfo, so later calls here and in
        // handleResult work on the same object.
        if(cachedInfo == null) {
            cachedInfo = new ProviderHub(activity, gameKey).getLoginProvider().getLoginInfo();
        }

        // Known channels get a generated url; for UNKNOWN, the url passed in loginData is used,
        // and null comes back when it is empty.
        if(loginChannel != LoginChannel.UNKNOWN) {
            if(cachedInfo != null) {
                originalUid = cachedInfo.uid;

                // Only binding modes send the stored uid and token as bindUid and sessionId. For
                // example, BIND_USER with cached uid "u1" and token "t1" gives originalUid "u1",
                // bindUid "u1" and sessionId "t1", while any other mode sends only originalUid
                // "u1".
                if((LoginMode.BIND_USER == loginData.loginMode) || (LoginMode.API_BIND == loginData.loginMode)) {
                    bindUid = cachedInfo.uid;
                    sessionId = cachedInfo.token;
                }
            }

            KeyValueRecord deviceInfo = new ProviderHub(activity, gameKey).getDeviceProvider().getRecord();
            return UrlBuilder.build(activity, gameKey, deviceInfo.name, originalUid, bindUid, sessionId, loginData.loginMode, loginChannel);
        } else {
            if(loginData != null && !TextUtils.isEmpty(loginData.url)) {
                return loginData.url;
            } else {
                return null;
            }
        }
    }

    public View createView(int rootId, ViewGroup container, PageView.Listener listener) {
        String url = buildUrl();
        Logger.debug("url:" + url);
        // An empty url or a missing page ends the flow: a close result is dispatched, the activity
        // is finished, and null tells showPage to skip setContentView.
        if(TextUtils.isEmpty(url)||page==null) {
            resultHandler.dispatchResult(new LoginResultHandler.CloseViewResult(),loginData.getCallback());
            resultHandler.finishActivity();
            return null;
        } else {
            // The url and listener must be set before the page builds its view.
            page.setUrl(url);
            page.setListener(listener);
            return page.createView(rootId, container);
        }
    }

    public void setView(PageView page) {
        this.page = page;
    }

    @Override
    public void handleResult(int errCode, ApiResult apiResult) {
        // On logout the cached token is cleared and the info is saved again, so the stored login
        // keeps the uid but loses the token. If nothing is cached, only onLogout runs.
        if (LoginException.isLogout(errCode)) {
            if(cachedInfo != null) {
                cachedInfo.token = null;
                new ProviderHub(activity, SdkManager.getInstance().getGameId()).getLoginProvider().saveLoginInfo(cachedInfo);
            }
            callback.onLogout(apiResult);
        } else if(LoginException.isRoleError(errCode)) {
            callback.onRoleError(apiResult);
        } else if(loginData != null && (loginData.loginMode == LoginMode.INHERIT_LOGIN || loginData.loginMode == LoginMode.DYNAMIC_WEB)) {
            callback.onError(10003, new ApiResult(10003, ""));
        } else {
            callback.onError(errCode, apiResult);
        }
    }

    public void onLoginData(final AccountInfo accountInfo) {
        LoginChannel loginType = loginChannel;
        // If the server lists account types that do not include this channel, the first listed
        // type decides guest status. For example, channel STEAM with types [GUEST] gives loginType
        // GUEST and isGuest true, although the builder is still given loginChannel.
        if (accountInfo.accountTypes != null && !accountInfo.accountTypes.isEmpty() && !accountInfo.accountTypes.contains(loginType)) {
            loginType = accountInfo.accountTypes.get(0);
        }
        // The page's channel is used only when the server returned no account type.
        if (accountInfo.accountType == null) {
            accountInfo.accountType = loginChannel;
        }
        final boolean isGuest = LoginChannel.GUEST == loginType;

        final LoginInfo.Builder builder = new LoginInfo.Builder(accountInfo.uid, accountInfo.sessionId, accountInfo.userName
                , accountInfo.token, loginChannel, accountInfo.avatarUrl, accountInfo.accountTypes).setAction(cachedInfo).setSource(loginData.loginMode);
        final LoginInfo loginInfo = builder.build();
        // Permission is needed only for a null or guest result, when the settings show it has not
        // been requested yet and permission requests are enabled. Even then, an already granted
        // permission skips the prompt.
        boolean needRequestPermission = (loginInfo == null || loginInfo.loginType == LoginChannel.GUEST) && !SdkManager.getSettings().hasRequestPermission
                && SdkManager.getInstance().isEnableRequestPermission();
        if(!needRequestPermission || ActivityUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 游客登录要检查是否有存取权限(因为需要保存游客)
            finishLogin(accountInfo, isGuest, loginInfo);
        } else {
            StoragePermissionActivity.start(activity, new StoragePermissionActivity.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    // 授予、拒绝都继续登录流程
                    finishLogin(accountInfo, isGuest, loginInfo);
                }
            });
        }
    }

    @Override
    protected ThirdPartyApi createThirdApi() {
        // Picks the third-party API by channel; every other channel gets DefaultApi.
        switch (loginChannel) {
            case STEAM:
                return new SteamApi();
            case PSN:
                return new PsnApi();
            case INHERIT:
                return new InheritLoginProvider();
            default:
                return new DefaultApi();
        }
    }

    @Override
    protected void refresh(String url, String sessionId) {
        // The url and sessionId are ignored; the current page is just reloaded.
        page.reload();
    }

    @Override
    protected boolean supportsBack() {
        return false;
    }

    private void finishLogin(final AccountInfo accountInfo, boolean isGuest, final LoginInfo loginInfo) {
        // Login info is saved only while the inherited loaded flag is false.
        if(!loaded) {
            new ProviderHub(activity,SdkManager.getInstance().getGameId()).getLoginProvider().saveLoginInfo(loginInfo);
        }
        // The reported account type is replaced by the type in the built LoginInfo.
        accountInfo.accountType = loginInfo.loginType;
        KeyValueRecord deviceInfoCache = DeviceInfoCache.getInstance(activity,SdkManager.getInstance().getGameId()).getRecord();
        // Inherit logins first show a success alert and dispatch the result only on confirm, using
        // a freshly read device record. Every other mode reports success straight away with the
        // cached device record's name.
        if(loginData != null && loginData.loginMode == LoginMode.INHERIT_LOGIN) {
            DialogHelper.DialogBuilder.createAlert(activity,activity.getString(R.string.netease_mpay_oversea__inherit_login_success), activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    KeyValueRecord deviceInfo = new ProviderHub(activity, SdkManager.getInstance().getGameId()).getDeviceProvider().getRecord();
                    resultHandler.dispatchResult(new LoginResultHandler.LoginSuccessResult(loginData.loginMode, deviceInfo.name, accountInfo), loginData.getCallback());
                }
            }).show();
        } else {
            callback.onSuccess(deviceInfoCache.name, accountInfo, isGuest);
        }
    }
}
