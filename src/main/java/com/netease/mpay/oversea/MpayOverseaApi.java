/*
 * Public entry point the game calls for login, account, payment, binding, feedback and role sync.
 * The constructor must run first: it keeps the activity and game id, then initialises
 * ResourceHelper and the SdkManager singleton, which most later calls read. Most UI calls follow
 * one path: a null callback throws, ClickThrottle may reject a repeated call, and otherwise the
 * callback is wrapped in TransmissionData and passed to ActivityLauncher, so results arrive later.
 * Account state is read through a new ProviderHub built from the activity and the current gameId
 * on each call, so a gameId changed by updateConfig applies to every call after it.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.core.ClickThrottle;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.init.InitChecker;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.RoleSyncState;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.login.net.request.web.MigrateCodeRequest;
import com.netease.mpay.oversea.refresh.RefreshManager;
import com.netease.mpay.oversea.refresh.RefreshTask;
import com.netease.mpay.oversea.login.task.LoginCallbackAdapter;
import com.netease.mpay.oversea.payweb.PayCreateTask;
import com.netease.mpay.oversea.payweb.request.CreateOrderResponse;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.provider.codec.DataCodec;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.task.FeedbackTask;
import com.netease.mpay.oversea.task.RoleInfoUploadTask;
import com.netease.mpay.oversea.task.api.RoleUploadResponse;
import com.netease.mpay.oversea.ui.LoginHelper;
import com.netease.mpay.oversea.ui.StoragePermissionActivity;
import com.netease.mpay.oversea.ui.TokenLogin;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 海外SDK 对外接口类
 */
public class MpayOverseaApi {

    /** SDK实例对应的activity */
    private Activity activity;
    /**
     * Taken from the activity at construction and null when the activity is null; only
     * updateConfig reads it.
     */
    private Context applicationContext;
    /** 游戏ID */
    private String gameId;



    /**
     * config must be non-null because config.gameId is read with no check, while a null activity
     * is tolerated here. ResourceHelper is initialised before SdkManager.
     */
    public MpayOverseaApi(Activity activity, String mgbappid, GameConfig config){
        this.activity = activity;
        this.applicationContext = activity != null ? activity.getApplicationContext() : null;
        // Every ProviderHub, task and launcher call below is keyed by this id.
        this.gameId = config.gameId;

        Logger.log("reset: logout:init");
        ResourceHelper.getInstance().init(activity, null);
        // 初始化 SDK
        SdkManager.getInstance().init(activity, mgbappid, config);
    }

    /** 更新游戏配置 */
    public void updateConfig(GameConfig config) {
        // A null config is ignored, so the earlier game id and settings stay in force.
        if (config != null) {
            this.gameId = config.gameId;
            SdkManager.getInstance().updateConfig(applicationContext, config);
        }
    }

    public boolean reset() {
        return false;
    }

    /**
     * 设置皮肤路径
     */
    public void setSkinPath(String skinPath) {
        SdkManager.getInstance().setSkinPath(skinPath);
    }

    /**
     * 设置sdk语言
     */
    public void setLanguage(GameLanguage language) {
        SdkManager.getInstance().setLanguage(language);
    }

    /**
     * 登录
     */
    public void login(final MpayLoginCallback callback) throws Exception {
        // A null callback throws instead of failing through the callback, because there is nothing
        // to report to.
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }

        // When ClickThrottle reports the call as throttled, the caller gets status 1000 and no UI
        // is started; the other entry points use the same guard with their own codes.
        if (ClickThrottle.isCallerThrottled()) {
            callback.onFailure(1000, "you have already called login().");
        } else {
            // Every outcome is forwarded to the game's callback except onTokenLogin, which this
            // wrapper handles itself.
            TransmissionData.LoginData data = new TransmissionData.LoginData(LoginMode.LOGIN, new TokenLogin.TokenLoginCallback() {
                @Override
                public void onUserLogout() {
                    callback.onUserLogout();
                }

                @Override
                public void onDialogFinish(User user) {
                    callback.onDialogFinish(user);
                }

                @Override
                public void onLoginSuccess(User user) {
                    callback.onLoginSuccess(user);
                }

                @Override
                public void onTokenLogin(LoginInfo loginInfo) {
                    // A token login starts a RefreshTask for the current activity and gameId; the
                    // game's callback is not called from this branch.
                    new RefreshTask(activity, gameId, loginInfo).refresh();
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    callback.onFailure(statusCode, errorMessage);
                }
            });
            ActivityLauncher.startLogin(activity, data);
        }
    }

    /**
     * 获取当前用户信息
     * @return null表示未登录，否则说明已登录。
     */
    public User getCurrentUser(){
        User user = null;
        // A null or finishing activity makes the method return null without reading storage.
        if(activity != null && !activity.isFinishing()) {
            // Two separate ProviderHub instances read the device record and the current login.
            KeyValueRecord record = new ProviderHub(activity, gameId).getDeviceProvider().getRecord();
            LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getCurrentLogin();
            // A User is built only when a current login exists, its bindEnabled is false and the
            // device record has a name. The record name becomes deviceId and accountKey becomes
            // token; with a login but a record whose name is null, the result is still null.
            if (loginInfo != null && !loginInfo.bindEnabled) {
                if (record != null && record.name != null) {
                    user = new User(loginInfo.uid, loginInfo.accountKey, loginInfo.loginType.getId(), record.name, LoginChannel.toTypes(loginInfo.bindTypes));
                }
            }
        }
        return user;
    }

    /**
     * 获取上次登录的登录渠道
     * @return 参考User类中定义的常量
     */
    public int getLastLoginType() {
        // 0 matches User.LOGIN_TYPE_UNKNOWN and is returned whenever the settings mark the account
        // as disabled.
        int type = 0;

        if (!SdkManager.getSettings().accountDisabled) {
            type = new ProviderHub(activity, gameId).getLoginProvider().getLastLoginChannel().getId();
        }
        return type;
    }

    /** 自动登录 */
    public void autoLogin(final MpayLoginCallback callback) {
        // autoLogin declares no checked exception, so the null-callback Exception and any other
        // Throwable are rethrown unchanged through sneakyThrow.
        try {
            if (callback == null) {
                throw new Exception("LoginCallback is null");
            }

            if (ClickThrottle.isCallerThrottled()) {
                callback.onFailure(1000, "you have already called autoLogin().");
            } else {
                // The same wrapper as login, but in AUTO_LOGIN mode.
                TransmissionData.LoginData data = new TransmissionData.LoginData(LoginMode.AUTO_LOGIN, new TokenLogin.TokenLoginCallback() {
                    @Override
                    public void onUserLogout() {
                        callback.onUserLogout();
                    }

                    @Override
                    public void onDialogFinish(User user) {
                        callback.onDialogFinish(user);
                    }

                    @Override
                    public void onLoginSuccess(User user) {
                        callback.onLoginSuccess(user);
                    }

                    @Override
                    public void onTokenLogin(LoginInfo loginInfo) {
                        new RefreshTask(activity, gameId, loginInfo).refresh();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        callback.onFailure(statusCode, errorMessage);
                    }
                });
                ActivityLauncher.startAutoLogin(activity, data);
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws by itself; the outer throw is never reached and only lets this
            // statement end the path under Java's flow rules.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 使用渠道登录
     * @param channelId 渠道id
     * */
    public void channelLogin(int channelId, final MpayLoginCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }

        if (ClickThrottle.isCallerThrottled()) {
            callback.onFailure(1000, "you have already called channelLogin().");
        } else {
            // The game's callback is passed in directly, so no token-login refresh wrapper applies
            // to channel login.
            TransmissionData.LoginData data= new TransmissionData.LoginData(LoginMode.LOGIN_BIND, callback);
            LoginChannel loginChannel = LoginChannel.fromId(channelId);
            // The channel id is checked after the throttle guard; an id that maps to UNKNOWN fails
            // with 1002 and a localised message, and no activity is started.
            if (LoginChannel.UNKNOWN == loginChannel) {
                callback.onFailure(1002, activity.getString(R.string.netease_mpay_oversea__login_channel_not_support));
                return;
            }
            ActivityLauncher.startChannelLogin(activity, channelId, data);
        }
    }


    /** 生成数据迁移用的迁移码 */
    public void generateMigrateCode(final MpayLoginCallback callback) throws Exception {
        if(callback == null){
            throw new Exception("LoginCallback is null");
        }
        if (ClickThrottle.isCallerThrottled()) {
            callback.onFailure(1000, "you have already called generateMigrateCode().");
        } else {
            KeyValueRecord record = new ProviderHub(activity, gameId).getDeviceProvider().getRecord();
            LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getCurrentLogin();
            // A device record with a non-empty name and a valid current login are both required;
            // otherwise the call fails with 1006 and an empty message.
            if(record == null || TextUtils.isEmpty(record.name) || loginInfo == null || !loginInfo.isValid()){
                callback.onFailure(1006,"");
                return;
            }

            // DYNAMIC_WEB mode carries a migrate-code request built from the record name and the
            // login uid.
            TransmissionData.LoginData data = new TransmissionData.LoginData(LoginMode.DYNAMIC_WEB,
                    MigrateCodeRequest.create(activity, gameId, record.name, loginInfo.uid), "", new MpayLoginCallback() {
                // Only logout is forwarded as itself. Dialog finish, login success and failure all
                // reach the game as onDialogFinish(null), so this flow never hands the game a user
                // or an error code.
                @Override
                public void onUserLogout() {
                    if (callback != null){
                        callback.onUserLogout();
                    }
                }

                @Override
                public void onDialogFinish(User user) {
                    if (callback != null ) {
                        callback.onDialogFinish(null);
                    }
                }

                @Override
                public void onLoginSuccess(User user) {
                    if (callback != null) {
                        callback.onDialogFinish(null);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    if (callback != null) {
                        callback.onDialogFinish(null);
                    }
                }
            });
            ActivityLauncher.startMigrateCode(activity, data);
        }
    }

    /** 使用迁移码登录 */
    public void migrateCodeLogin(final MpayLoginCallback callback) throws Exception {
        if(callback == null){
            throw new Exception("LoginCallback is null");
        }
        if (ClickThrottle.isCallerThrottled()) {
            callback.onFailure(1000, "you have already called migrateCodeLogin().");
        } else {
            // Unlike the other login modes, two null arguments come before the callback here.
            TransmissionData.LoginData loginData = new TransmissionData.LoginData(LoginMode.INHERIT_LOGIN, null, null, callback);
            ActivityLauncher.startMigrateCodeLogin(activity, loginData);
        }
    }

    /** 登出 */
    public void logout(){
        // Logout happens only through the InitChecker runnable. The result callback ignores its
        // code, and any exception from the check is dropped, so the caller gets no signal either
        // way.
        try {
            new InitChecker().check(activity, new SdkManager.ResultCallback() {
                @Override
                public void onResult(int code, String reason) {
                }
            }, new Runnable() {
                @Override
                public void run() {
                    LoginHelper.logout(activity, gameId);
                }
            });
        }catch (Exception e){}
    }

    /** 打开客服窗口 */
    public void openFeedback(final FeedbackCallback callback){
        // A null or finishing activity returns without calling the callback. Here the callback may
        // be null, which the later checks allow for.
        if(activity == null || activity.isFinishing()){
            return;
        }
        //必须登录才能使用客服
        LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getCurrentLogin();
        // Without a valid login the callback gets onFailure with no code, and the feedback window
        // is not opened.
        if(loginInfo == null || !loginInfo.isValid()){
            if(callback != null){
                callback.onFailure();
            }
            return;
        }

        // The possibly null callback travels with the launch data to the feedback screen.
        TransmissionData.FeedbackData feedbackData = new TransmissionData.FeedbackData(callback);
        ActivityLauncher.startFeedback(activity, feedbackData);
    }

    /** 打开帐号切换窗口 */
    public void presentAccountSwitch(final MpayLoginCallback callback) throws Exception {
        if(callback == null){
            throw new Exception("LoginCallback is null");
        }
        if( ClickThrottle.isCallerThrottled()) {
            callback.onFailure(1000, "you have already called presentAccountSwitch().");
        } else {
            // Account switching passes the game's callback straight through in SWITCH_ACCOUNT
            // mode.
            TransmissionData.LoginData data = new TransmissionData.LoginData(LoginMode.SWITCH_ACCOUNT, callback);
            ActivityLauncher.startAccountSwitch(activity, data);
        }
    }

    /** 打开帐号管理窗口 */
    public void openUserCenter(final MpayLoginCallback callback) throws Exception {
        if(callback == null){
            throw new Exception("LoginCallback is null");
        }
        if( ClickThrottle.isCallerThrottled()) {
            callback.onFailure(1000, "you have called presentAccountSwitch().");
        } else {
            // The same launch pattern as account switching, in USER_CENTER mode.
            TransmissionData.LoginData data = new TransmissionData.LoginData(LoginMode.USER_CENTER, callback);
            ActivityLauncher.startUserCenter(activity, data);
        }
    }

    /** 启动绑定界面 */
    public void openBindCenter(final MpayLoginCallback callback)  throws Exception {
        if(callback == null){
            throw new Exception("LoginCallback is null");
        }
        if( ClickThrottle.isCallerThrottled()) {
            callback.onFailure(1000, "you have called openBindCenter().");
        } else {
            LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getCurrentLogin();

            // The bind centre opens only for a valid current login.
            if (loginInfo != null && loginInfo.isValid()) {
                TransmissionData.LoginData data = new TransmissionData.LoginData(LoginMode.BIND_USER, callback);
                ActivityLauncher.startBindCenter(activity, data);
            } else {
                // Without a login an error dialog with code 1003 is shown, and onFailure is sent
                // from the dialog's confirm action, not right away.
                final ApiResult apiResult = new ApiResult(1003, activity.getString(R.string.netease_mpay_oversea__bind_error_required_login));
                DialogHelper.DialogBuilder.create(activity, apiResult, new DialogHelper.Callback() {
                    @Override
                    public void onConfirm() {
                        callback.onFailure(1003, apiResult.message);
                    }
                }).show();
            }
        }
    }

    /** 支付 */
    public void pay(PaymentRequest req, final PaymentCallback callback) throws Exception {
        // Holds the result for every synchronous path, reported once at the end: throttled gives
        // 2003, a null or invalid request gives 2001, and no valid login gives 2004.
        int statuscoe = 0;
        if(callback == null){
            throw new Exception("PaymentCallback is null");
        }
        if( ClickThrottle.isCallerThrottled()) {
            statuscoe = 2003;
        }else {
            if (req != null && req.isValid()) {
                LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getCurrentLogin();
                if( loginInfo != null && loginInfo.isValid()) {
                    // The device record's name is sent as the role id of the order.
                    String roleId = new ProviderHub(activity, gameId).getDeviceProvider().getRecord().name;
                    // The order is created asynchronously through execute(). Its callbacks end the
                    // payment themselves, so the shared report at the end must not run on this
                    // path.
                    new PayCreateTask(activity,gameId, roleId,
                            loginInfo, 0, req.currency, req.orderId, req.productId, req.productName, 1, req.price,
                            req.extra, new LoginCallbackAdapter<CreateOrderResponse>(activity, gameId, LoginMode.PAYMENT) {

                        @Override
                        public void onSuccess(CreateOrderResponse response) {
                            // A response with a non-empty redirectUrl opens the payment page,
                            // which then reports to the game's callback; a null response or empty
                            // URL ends with 2001.
                            if (response != null && !TextUtils.isEmpty(response.redirectUrl)) {
                                ActivityLauncher.startPayment(activity, response.redirectUrl, callback);
                            } else {
                                callback.onPaymentFinish(2001);
                            }
                        }

                        // An account result, a logout or a role error ends with 2004, the same
                        // code as a missing login.
                        @Override
                        public void onSuccess(String serviceData, AccountInfo accountInfo) {
                            callback.onPaymentFinish(2004);
                        }

                        @Override
                        public void onLogout(ApiResult logoutResult) {
                            callback.onPaymentFinish(2004);
                        }

                        // Request errors and failures both end with 2001, the same code as an
                        // invalid request.
                        @Override
                        public void handleError(int statusCode, ApiResult errorResult) {
                            callback.onPaymentFinish(2001);
                        }

                        @Override
                        public void onFailure(int statusCode, ApiResult errorResult) {
                            callback.onPaymentFinish(2001);
                        }

                        @Override
                        public void onRoleError(ApiResult errorResult) {
                            callback.onPaymentFinish(2004);
                        }
                    }).execute();
                    // Returning here keeps the trailing onPaymentFinish from reporting a second
                    // result while the async task is pending.
                    return;
                }else {
                    statuscoe = 2004;
                }
            } else {
                statuscoe = 2001;
            }

        }
        // Example: pay(null, cb) on an unthrottled call skips the task and reaches this line with
        // 2001.
        callback.onPaymentFinish(statuscoe);
    }



    /** 刷新登录状态 */
    public void refresh(final RefreshCallback callback) throws Exception {
        if(callback == null){
            throw new Exception("LoginCallback is null");
        }
        if( ClickThrottle.isCallerThrottled()) {
            // A throttled refresh fails through the callback, but a null or finishing activity
            // below throws instead.
            callback.onFailure();
        } else {
            if (activity == null || activity.isFinishing()) {
                throw new Exception("Activity is null or Activity is finishing");
            }
            LoginInfo loginInfo = new ProviderHub(activity, gameId).getLoginProvider().getCurrentLogin();
            // A refresh runs only when the channel supports it and a current login exists;
            // otherwise onFailure is called at once.
            if (SdkManager.getChannelData().isRefreshSupported() && loginInfo != null) {
                new RefreshManager(activity).refresh(callback);
            }else {
                callback.onFailure();
            }
        }
    }

    /*
     * 检查当前用户是否可以自动登录
     */
    public void shouldAutoLogin(final CheckAutoLoginCallback callback) throws Exception {
        if(callback == null){
            throw new Exception("CheckAutoLoginCallback is null");
        }
        if (activity == null || activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        }
        try {
            // The loading dialog is shown before the init check and dismissed on each exit: the
            // result callback, the success runnable and the catch block.
            LoadingDialog.getInstance().show(activity);
            new InitChecker().check(activity, new SdkManager.ResultCallback() {
                @Override
                public void onResult(int code, String reason) {
                    LoadingDialog.getInstance().dismiss();
                    // Any result reported by the init check counts as "do not auto-login".
                    callback.shouldAutoLogin(false);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstance().dismiss();

                    // Without storage permission the permission screen is shown first, and the
                    // decision is made once it returns.
                    if (SdkManager.getChannelData().hasStoragePermission(activity)) {
                        boolean shouldLogin = LoginHelper.shouldAutoLogin(activity, gameId);
                        callback.shouldAutoLogin(shouldLogin);
                    } else {
                        StoragePermissionActivity.start(activity, new StoragePermissionActivity.PermissionCallback() {
                            @Override
                            public void onResult(boolean permission) {
                                // The granted flag is not read; the auto-login decision runs
                                // whether or not permission was given.
                                boolean shouldLogin = LoginHelper.shouldAutoLogin(activity, gameId);
                                callback.shouldAutoLogin(shouldLogin);
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            LoadingDialog.getInstance().dismiss();
            callback.shouldAutoLogin(false);
        }
    }

    /** 同步角色信息 */
    public void syncRoleInfo(String uid, Map<String, String> args) {
        // Missing inputs return quietly with no log and no upload.
        if (null == activity || TextUtils.isEmpty(uid) || null == args || args.isEmpty()) {
            return;
        }
        Logger.log("Enter syncRoleInfo \n" + formatParams(args));

        // The role id may be null when args has no "role_id" key; it is passed to the upload task
        // as it is.
        String roleid = args.get("role_id");
        String data = "";
        String base64data = "";
        try {
            // Serialises args to JSON and compares their digest with the last synced value. The
            // same role info is not re-uploaded after it has been uploaded successfully.
            data = new JSONObject(args).toString();
            base64data = DataCodec.encode(DataCodec.digest(data.getBytes()));
            if(RoleSyncState.lastRoleInfo.equals(base64data)) {
                return;
            }
        } catch (Exception e) {
            // Any failure while serialising or hashing, including OutOfMemoryError, abandons the
            // sync; the catch for other Throwables returns without logging.
            Logger.logError(e);
            return;
        } catch (OutOfMemoryError e){
            Logger.logError(e);
            return;
        } catch (Throwable e) {
            return;
        }

        ProviderHub providerHub = new ProviderHub(activity, gameId);
        LoginInfo loginInfo = providerHub.getLoginProvider().getCurrentLogin();
        if (loginInfo == null || !loginInfo.isValid()) {
            Logger.log("Enter syncRoleInfo, user has logout");
            return;
        }

        // Info for a uid other than the current login's is dropped, so one account's role data is
        // never uploaded under another.
        if(!loginInfo.uid.equals(uid)) {
            return;
        }
        // The digest is stored only on success, so after a failed upload the same args are
        // uploaded again on the next call.
        final String syncedDigest = TextUtils.isEmpty(base64data) ? "NONE" : base64data;
        new RoleInfoUploadTask(activity, gameId, loginInfo, roleid, data, new RoleInfoUploadTask.UploadCallback() {
            @Override
            public void onSuccess(RoleUploadResponse response, String input) {
                // RoleSyncState.lastRoleInfo is shared by all callers, so this marks the info as
                // synced for every instance.
                RoleSyncState.lastRoleInfo = syncedDigest;
                if(response != null) {
                    showMessage(input, formatParams(response.params));
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage, String input) {
                showMessage(input, errorMessage);
            }

            private void showMessage(String title, String detail) {
                Logger.log("*****************");
                // The alert appears only in debug mode and only on the main thread, because this
                // callback may run on another thread; the log lines are written in every case.
                if (SdkManager.getInstance().isDebug() && null != activity && Looper.myLooper() == Looper.getMainLooper()) {
                    DialogHelper.DialogBuilder.createAlert(activity, title + "\n" + detail,activity.getString(R.string.netease_mpay_oversea__confirm_sure), null).show();
                }
                Logger.log("*****************");
            }
        });
    }

    /** 如果开启调试，会显示调试信息 */
    public void enableDebugMode(boolean enable) {
        SdkManager.getInstance().setDebugMode(enable);
    }

    /** 是否允许权限失败重试 */
    public void enablePermissionRetry(boolean enable) {
        SdkManager.getInstance().setPermissionRetryEnabled(enable);
    }

    /** 是否请求SD卡权限 */
    public void enableRequestSdcardPermission(boolean enable) {
        SdkManager.getInstance().setRequestSdcardPermission(enable);
    }

    /** 格式化debug输出 */
    private String formatParams(Map<String, String> params){
        // A null map yields the text "null".
        if(params == null){
            return params + "";
        }
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // Example: {a=1, b=2} gives "【a】: 1", a newline, then "【b】: 2", with no trailing
            // newline, in the map's iteration order.
            builder.append("【").append(entry.getKey()).append("】:").append(' ').append(entry.getValue());
            if(iter.hasNext()){
                builder.append('\n');
            }
        }
        return builder.toString();
    }

    /** 绑定第三方 */
    public void bind(final int channelId, final MpayBindCallback callback) throws Exception {
        if(callback == null){
            throw new Exception("MpayBindCallback is null");
        }
        int statuscoe = 0;
        String message = null;
        // Throttling gives 1005 with a message; a disabled account gives 1006 with a null message;
        // a null or finishing activity throws.
        if (ClickThrottle.isCallerThrottled()) {
            statuscoe = 1005;
            message = "you have already called bind().";
        } else {
            if (activity == null || activity.isFinishing()) {
                throw new Exception("Activity is null or Activity is finishing");
            }

            if (SdkManager.getSettings().accountDisabled) {
                statuscoe = 1006;
            } else {
                if (SdkManager.getChannelData().hasStoragePermission(activity)) {
                    // Binding reports its own outcome, so the return below skips the shared
                    // failure report.
                    LoginHelper.bindAccount(activity, gameId, channelId, callback);
                } else {
                    StoragePermissionActivity.start(activity, new StoragePermissionActivity.PermissionCallback() {
                        @Override
                        public void onResult(boolean permission) {
                            // The bind runs after the permission screen whatever the permission
                            // result.
                            LoginHelper.bindAccount(activity, gameId, channelId, callback);
                        }
                    });
                }
                return;
            }

        }
        callback.onFailure(statuscoe, message);
    }

    /** 同步请求第三方token */
    public boolean getThirdPartyCredentials(int channelId, final SyncApiAuthCallback callback) {
        return LoginHelper.getThirdPartyCredentials(activity, gameId, channelId, callback);
    }

    /** 请求第三方授权有效 */
    public boolean isThirdPartyAuthValid(int channelId, final CheckApiAuthCallback callback) {
        return LoginHelper.isThirdPartyAuthValid(activity, gameId, channelId, callback);
    }

    /**
     * 解绑
     *
     LOGIN_TYPE_UNKNOWN = 0;
     LOGIN_TYPE_GUEST = 1;
     LOGIN_TYPE_GAMECENTER = 2;
     LOGIN_TYPE_GOOGLE = 3;
     LOGIN_TYPE_FACEBOOK = 4;
     LOGIN_TYPE_TWITTER = 5;
     LOGIN_TYPE_DMM = 6;
     LOGIN_TYPE_STEAM = 7;
     LOGIN_TYPE_AMAZON = 8;
     LOGIN_TYPE_LINE = 9;
     LOGIN_TYPE_LINE_GAME = 10;
     LOGIN_TYPE_PSN = 11;
     LOGIN_TYPE_NINTENDO = 13;
     LOGIN_TYPE_WECHAT = 14;
     LOGIN_TYPE_VK = 17;
     * @throws Exception
     */
    public void unBind(final int channelId, final UnBindCallback callback) throws Exception {
        if(callback == null){
            throw new Exception("UnBindCallback is null");
        }
        int statuscoe = 0;
        String message = null;
        // Same flow as bind, but throttling gives 3005, while a disabled account shares 1006 with
        // bind.
        if (ClickThrottle.isCallerThrottled()) {
            statuscoe = 3005;
            message = "you have already called unbind().";
        } else {
            if (activity == null || activity.isFinishing()) {
                throw new Exception("Activity is null or Activity is finishing");
            }

            if (SdkManager.getSettings().accountDisabled) {
                statuscoe = 1006;
            } else {
                if (SdkManager.getChannelData().hasStoragePermission(activity)) {
                    LoginHelper.unbindAccount(activity, gameId, channelId, callback);
                } else {
                    StoragePermissionActivity.start(activity, new StoragePermissionActivity.PermissionCallback() {
                        @Override
                        public void onResult(boolean permission) {
                            // The unbind runs after the permission screen whatever the permission
                            // result.
                            LoginHelper.unbindAccount(activity, gameId, channelId, callback);
                        }
                    });
                }
                return;
            }
        }
        callback.onFailure(statuscoe, message);
    }

    /** 上传邮箱 */
    public MpayFeedbackResult uploadEmail(String email, String message) {
        // The result comes back from FeedbackTask as it is, with no throttle or login check here.
        return FeedbackTask.uploadEmail(activity, gameId, email, message);
    }

    /** 不声明受检异常而直接抛出 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns the cast to T into a cast to Throwable, so nothing is checked at
        // runtime and the original throwable, checked or not, leaves a method that declares none.
        throw (T) thrown;
    }
}
