package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for every channel SDK. The instance that SdkMgr.getInst() returns is the login instance; it
 * fans listener setters and lifecycle callbacks out to sdkInstMap, then loginSdkInstMap, then
 * itself, in that order.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

    private static final String TAG = "UniSDK Base";
    private static final String APPFUNC_GS = "https://stats-eb.example";
    private static final String NTFUNC_GS = "https://stats.example";

    protected Context myCtx = null;
    OnLoginDoneListener loginListener = null;
    OnOrderCheckListener orderCheckListener = null;
    OnLeaveSdkListener leaveSdkListener = null;
    OnContinueListener continueListener = null;
    QueryRankListener rankListener = null;
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    /**
     * Channels listed here get lifecycle callbacks even when their CALL_LIFECYCLE_AFTER_INIT prop
     * is nonzero; a channel not listed with that prop set gets none of them.
     */
    private List<String> initedChannels = new ArrayList<String>();
    long anonymousLoginTime;
    private ProtocolManager ph;

    @Override
    public void ntGameLoginSuccess() {
        if (myCtx == null) {
            UniSdkUtils.d(TAG, "call ntGameLoginSuccess, myCtx null");
            return;
        }

        // UNISDK_LOGIN_JSON holds Base64 of UTF-8 JSON. If it is empty, the steps down to the
        // detect upload are skipped, but the device info post and the login task still run.
        String loginJsonB64 = getPropStr("UNISDK_LOGIN_JSON");
        String loginJson = null;
        UniSdkUtils.d(TAG, "loginJsonB64 present = " + !TextUtils.isEmpty(loginJsonB64));

        try {
            if (!TextUtils.isEmpty(loginJsonB64)) {
                loginJson = new String(Base64.decode(loginJsonB64, Base64.DEFAULT), "UTF-8");

                if (!TextUtils.isEmpty(loginJson)) {
                    JSONObject jsonObject = new JSONObject(loginJson);

                    // optString gives "" for a missing key, so a missing field falls through the
                    // isEmpty checks below and keeps the earlier prop value rather than clearing
                    // it.
                    String sdkAid = jsonObject.optString("aid");
                    String sdkUid = jsonObject.optString("sdkuid");
                    String engineToken = jsonObject.optString("gas_token");

                    JSONObject realnameMsg = jsonObject.optJSONObject("realname_msg");

                    UniSdkUtils.d(TAG, "aid = " + sdkAid + ", uid = " + sdkUid);

                    if (!TextUtils.isEmpty(sdkAid)) {
                        SdkMgr.getInst().setPropStr("USERINFO_AID", sdkAid);
                    }

                    if (!TextUtils.isEmpty(sdkUid)) {
                        SdkMgr.getInst().setPropStr("UIN", sdkUid);
                    }

                    if (!TextUtils.isEmpty(engineToken)) {
                        SdkMgr.getInst().setPropStr("UNISDK_JF_GAS_TOKEN", engineToken);
                    }

                    if (realnameMsg != null) {
                        UniSdkUtils.d(TAG, "realnameMsg = " + realnameMsg.toString());
                        String realnameStatus = realnameMsg.optString("realname_status");
                        String isAdult = realnameMsg.optString("is_adult");

                        // -99 marks an unknown realname_status. Anything other than "1" or "0"
                        // keeps it negative, so REAL_NAME_VERIFIED is not written and
                        // getRealnameStatus is not sent.
                        int realNameStatus = -99;

                        // Mapping: status "0" gives 0; status "1" with is_adult "0" gives 1, with
                        // "1" gives 2, and with any other or missing value gives 3.
                        if ("1".equals(realnameStatus)) {
                            if ("0".equals(isAdult)) {
                                realNameStatus = 1;
                            } else if ("1".equals(isAdult)) {
                                realNameStatus = 2;
                            } else {
                                realNameStatus = 3;
                            }
                        } else if ("0".equals(realnameStatus)) {
                            realNameStatus = 0;
                        }

                        // A 0 result ("0" status) is still published; only the -99 default is held
                        // back.
                        if (realNameStatus >= 0) {
                            SdkMgr.getInst().setPropInt("REAL_NAME_VERIFIED", realNameStatus);

                            JSONObject extendFuncData = new JSONObject();
                            try {
                                extendFuncData.put("methodId", "getRealnameStatus");
                                extendFuncData.put("status", realNameStatus);
                                extendFuncCall(extendFuncData.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Runs whether or not the login JSON parsed.
        uploadDetectData(getDetectData(38, 0, ""));

        // client send device info for business
        JSONObject deviceInfo = new JSONObject();
        // If a put fails, the object keeps the fields added before it and is posted anyway.
        try {
            deviceInfo.put("project", "unisdk");
            deviceInfo.put("source", "unisdk");
            deviceInfo.put("type", "device_info");
            deviceInfo.put("device_model", UniSdkUtils.getMobileModel());
            deviceInfo.put("udid", SdkMgr.getInst().getUdid());
            deviceInfo.put("imei", UniSdkUtils.getMobileIMEI(myCtx));
            // The idfa field is filled from the IMSI getter, not an advertising id.
            deviceInfo.put("idfa", UniSdkUtils.getMobileIMSI(myCtx));
            deviceInfo.put("game_project", SdkMgr.getInst().getPropStr("JF_GAMEID"));
        } catch (JSONException e1) {
            UniSdkUtils.w(TAG, "device_info parse error");
            e1.printStackTrace();
        }

        String appfuncRequestUrl = NTFUNC_GS;
        // EB prop equal to 1 sends the post to the APPFUNC_GS host; a missing prop (-1) or any
        // other value keeps NTFUNC_GS.
        if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
            appfuncRequestUrl = APPFUNC_GS;
        }

        HTTPQueue.QueueItem nqi = HTTPQueue.NewQueueItem();
        nqi.method = "POST";
        nqi.url = appfuncRequestUrl;
        nqi.bSync = true;
        nqi.setBody(deviceInfo.toString());
        nqi.transParam = "SDC";
        // checkResend runs before addItem, so items queued earlier are handled ahead of this one.
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(nqi);

        // Either GAS3 feature flag triggers a product query with a null argument.
        if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3") || SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB")) {
            new JfGas(this).queryProduct(null);
        }

        ((Activity) myCtx).runOnUiThread(new GameLoginSuccessTask(this));
    }

    /**
     * Casts myCtx to Activity without a null check, unlike ntGameLoginSuccess.
     */
    @Override
    public void ntConsume(final OrderInfo oin) {
        ((Activity) myCtx).runOnUiThread(new ConsumeOrderTask(this, oin));
    }

    @Override
    public void ntShowDaren() {
        // Guest logins return early, before any UI work is queued.
        if (rejectIfGuestLogined("ntShowDaren")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new ShowDarenTask(this));
    }

    @Override
    public void ntIsDarenUpdated() {
        if (rejectIfGuestLogined("ntIsDarenUpdated")) {
            return;
        }
        // Only this guest-gated call checks myCtx before the cast.
        if (myCtx != null) {
            ((Activity) myCtx).runOnUiThread(new DarenUpdateTask(this));
        }
    }

    @Override
    public boolean ntHasNotification() {
        return hasNotification();
    }

    /**
     * 查看好友
     */
    QueryFriendListener friendListener = null;

    /**
     * 查看好友完成
     */

    public void isDarenUpdatedFinished(boolean isOk) {
        if (friendListener == null) {
            UniSdkUtils.e(TAG, "QueryFriendListener not set");
            return;
        }

        int callerTh = getPropInt("FRIEND_CALLER_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new FriendCallbackGlTask(this, isOk));
        } else {
            ((Activity) myCtx).runOnUiThread(new FriendCallbackUiTask(this, isOk));
        }

    }

    OnShareListener shareListener = null;

    /**
     * Same thread rule as above, using SHARE_CALLER_THREAD.
     */
    public void shareFinished(boolean isOk) {
        if (shareListener == null) {
            UniSdkUtils.e(TAG, "shareListener not set");
            return;
        }

        int callerTh = getPropInt("SHARE_CALLER_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new ShareCallbackGlTask(this, isOk));
        } else {
            ((Activity) myCtx).runOnUiThread(new ShareCallbackUiTask(this, isOk));
        }
    }

    /**
     * Child instances get the listener first, so each child stores its own copy and thread choice;
     * this instance's fields are set last.
     */
    @Override
    public void setShareListener(OnShareListener shareListener, int callerThread) {
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            sdk.setShareListener(shareListener, callerThread);
        }
        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            sdk.setShareListener(shareListener, callerThread);
        }
        this.shareListener = shareListener;
        setPropInt("SHARE_CALLER_THREAD", callerThread);
    }

    OnPushListener pushListener = null;
    OnConnectListener connectListener = null;

    /**
     * Push results use PUSH_CALLER_THREAD, the value setPushListener writes.
     */
    public void sendPushNotificationFinished(boolean isOk) {
        if (pushListener == null) {
            UniSdkUtils.e(TAG, "pushListener not set");
            return;
        }

        int callerTh = getPropInt("PUSH_CALLER_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new PushFinishedGlTask(this, isOk));
        } else {
            ((Activity) myCtx).runOnUiThread(new PushFinishedUiTask(this, isOk));
        }
    }



    public void sendLocalNotificationFinished(int retCode) {
        if (pushListener == null) {
            UniSdkUtils.e(TAG, "pushListener not set");
            return;
        }

        int callerTh = getPropInt("PUSH_CALLER_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new LocalPushFinishedGlTask(this, retCode));
        } else {
            ((Activity) myCtx).runOnUiThread(new LocalPushFinishedUiTask(this, retCode));
        }
    }

    public void getUserPushFinished(boolean isOk) {
        if (pushListener == null) {
            UniSdkUtils.e(TAG, "pushListener not set");
            return;
        }

        int callerTh = getPropInt("PUSH_CALLER_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new UserPushGlTask(this, isOk));
        } else {
            ((Activity) myCtx).runOnUiThread(new UserPushUiTask(this, isOk));
        }
    }

    public void cancelLocalPushFinished(boolean isOk) {
        if (pushListener == null) {
            UniSdkUtils.e(TAG, "pushListener not set");
            return;
        }

        int callerTh = getPropInt("PUSH_CALLER_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new CancelLocalPushGlTask(this, isOk));
        } else {
            ((Activity) myCtx).runOnUiThread(new CancelLocalPushUiTask(this, isOk));
        }
    }

    /**
     * Connect results also read PUSH_CALLER_THREAD, so setConnectListener and setPushListener
     * overwrite each other's thread choice.
     */
    public void connectToChannelFinished(int isOk) {
        if (connectListener == null) {
            UniSdkUtils.e(TAG, "connectListener not set");
            return;
        }

        int callerTh = getPropInt("PUSH_CALLER_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new ConnectFinishedGlTask(this, isOk));
        } else {
            ((Activity) myCtx).runOnUiThread(new ConnectFinishedUiTask(this, isOk));
        }
    }

    public void disConnectToChannelFinished(int isOk) {
        if (connectListener == null) {
            UniSdkUtils.e(TAG, "connectListener not set");
            return;
        }

        int callerTh = getPropInt("PUSH_CALLER_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new DisconnectFinishedGlTask(this, isOk));
        } else {
            ((Activity) myCtx).runOnUiThread(new DisconnectFinishedUiTask(this, isOk));
        }
    }

    public void selectChannelOptionFinished(boolean isOk) {
        if (connectListener == null) {
            UniSdkUtils.e(TAG, "connectListener not set");
            return;
        }

        int callerTh = getPropInt("PUSH_CALLER_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new SelectChannelGlTask(this, isOk));
        } else {
            ((Activity) myCtx).runOnUiThread(new SelectChannelUiTask(this, isOk));
        }
    }


    OnShowViewListener showViewListener = null;

    public void showViewFinished(String isOK) {
        if (showViewListener == null) {
            UniSdkUtils.e(TAG, "showViewListener not set");
            return;
        }

        int callerTh = getPropInt("SHOW_VIEW_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new ShowViewFinishedTask(this, isOK));
        } else {
            ((Activity) myCtx).runOnUiThread(new ShowViewListenerTask(this, isOK));
        }
    }

    /**
     * Though it reports to pushListener, the thread is picked by SHOW_VIEW_THREAD, which
     * setShowViewListener writes.
     */
    public void setUserPushFinished(boolean isOk) {
        if (pushListener == null) {
            UniSdkUtils.e(TAG, "pushListener not set");
            return;
        }

        int callerTh = getPropInt("SHOW_VIEW_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new SetUserPushGlTask(this, isOk));
        } else {
            ((Activity) myCtx).runOnUiThread(new SetUserPushUiTask(this, isOk));
        }
    }

    @Override
    public void setPushListener(OnPushListener pushListener, int callerThread) {

        // Each sdkInstMap child gets PUSH_CALLER_THREAD written twice, by its own setter and here;
        // loginSdkInstMap children rely on their setter alone.
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            sdk.setPushListener(pushListener, callerThread);
            sdk.setPropInt("PUSH_CALLER_THREAD", callerThread);
        }

        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            sdk.setPushListener(pushListener, callerThread);
        }
        this.pushListener = pushListener;
        setPropInt("PUSH_CALLER_THREAD", callerThread);
    }

    @Override
    public void setConnectListener(OnConnectListener connectListener, int callerThread) {

        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            sdk.setConnectListener(connectListener, callerThread);
            sdk.setPropInt("PUSH_CALLER_THREAD", callerThread);
        }

        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            sdk.setConnectListener(connectListener, callerThread);
        }
        this.connectListener = connectListener;
        setPropInt("PUSH_CALLER_THREAD", callerThread);
    }

    @Override
    public void setShowViewListener(OnShowViewListener showViewListener, int callerThread) {

        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            sdk.setShowViewListener(showViewListener, callerThread);
            sdk.setPropInt("SHOW_VIEW_THREAD", callerThread);
        }

        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            sdk.setShowViewListener(showViewListener, callerThread);
        }
        this.showViewListener = showViewListener;
        setPropInt("SHOW_VIEW_THREAD", callerThread);
    }

    @Override
    public void handleOnWindowFocusChanged(boolean hasFocus) {
        UniSdkUtils.d(TAG, "handleOnWindowFocusChanged...");
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            // Same gate for each instance: the callback runs if CALL_LIFECYCLE_AFTER_INIT is 0 or
            // missing, or the channel is in initedChannels.
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnWindowFocusChanged(hasFocus);
            }

        }
        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnWindowFocusChanged(hasFocus);
            }
        }
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            sdkOnWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void handleOnConfigurationChanged(Configuration newConfig) {
        UniSdkUtils.d(TAG, "handleOnConfigurationChanged...");
        // The protocol manager is told before any SDK sees the change, and ConfigurationDispatcher
        // is told last.
        if (ph != null) {
            ph.handleConfigurationChanged();
        }
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnConfigurationChanged(newConfig);
            }
        }
        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnConfigurationChanged(newConfig);
            }
        }
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            sdkOnConfigurationChanged(newConfig);
        }
        ConfigurationDispatcher.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void handleOnNewIntent(Intent intent) {
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnNewIntent(intent);
            }
        }
        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnNewIntent(intent);
            }
        }
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            sdkOnNewIntent(intent);
        }
    }

    @Override
    public void ntMoreGame() {
        if (hasFeature("FEATURE_HAS_MOREGAME_BTN")) {
            ((Activity) myCtx).runOnUiThread(new MoreGameTask(this));
        }
    }

    /**
     * Joins the versions of this instance and every sdkInstMap child whose channel equals tcha,
     * with "+" between them. It returns "" when none match and throws if tcha is null.
     * loginSdkInstMap is not searched.
     */
    @Override
    public String getSDKVersion(String tcha) {
        StringBuilder builder = new StringBuilder();
        if (tcha.equals(getChannel())) {
            builder.append(getSDKVersion());
        }
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            if (tcha.equals(sdk.getChannel())) {
                if (builder.length() > 0) {
                    builder.append("+");
                }
                builder.append(sdk.getSDKVersion());
            }
        }
        return builder.toString();
    }


    @Override
    public void ntPrePay() {
        if (rejectIfGuestLogined("ntPrePay")) {
            return;
        }

        ((Activity) myCtx).runOnUiThread(new PrePayTask(this));
    }

    /**
     * Stores only the time of the anonymous login, in milliseconds since the epoch.
     */
    public void anonymousLogin() {
        anonymousLoginTime = System.currentTimeMillis();
    }

    /**
     * True only for the instance SdkMgr hands out, compared by reference.
     */
    public boolean isLoginInst() {
        return SdkMgr.getInst() == this;
    }

    @Override
    public void handleOnSaveInstanceState(Bundle outState) {
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnSaveInstanceState(outState);
            }
        }
        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnSaveInstanceState(outState);
            }
        }
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            sdkOnSaveInstanceState(outState);
        }
    }

    public void handleOnRestoreInstanceState(Bundle savedInstanceState) {
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnRestoreInstanceState(savedInstanceState);
            }
        }
        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnRestoreInstanceState(savedInstanceState);
            }
        }
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            sdkOnRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void handleOnCreate(Bundle savedInstanceState) {
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnCreate(savedInstanceState);
            }
        }

        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnCreate(savedInstanceState);
            }
        }
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            sdkOnCreate(savedInstanceState);
        }
    }

    @Override
    public void handleOnLowMemory() {
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnLowMemory();
            }
        }
        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(sdk.getChannel())) {
                sdk.sdkOnLowMemory();
            }
        }
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            sdkOnLowMemory();
        }
    }

    /**
     * 是否运营商渠道
     *
     * @param channel 判断渠道
     * @return true运营商渠道
     */
    public boolean isTelecomChannel(String channel) {
        // Fixed list of carrier channel names; null gives false.
        return "play_telecom".equals(channel) || "play".equals(channel)
                || "mm_10086".equals(channel) || "g_10086".equals(channel)
                || "wo_app".equals(channel);
    }

    /**
     * 根据IMSI判断该SDK是否可用
     *
     * @param channel 判断渠道
     */
    public boolean isValidTelecomChannel(String channel) {
        if (!isTelecomChannel(channel)) {
            return false;
        }
        // A carrier channel is valid when it matches the IMSI-derived channel. As the one
        // exception, g_10086 is also accepted when the IMSI gives mm_10086.
        String imsiChannel = getChannelByImsi();
        return channel.equals(imsiChannel)
                || ("g_10086".equals(channel) && "mm_10086".equals(imsiChannel));
    }

    OnQuerySkuDetailsListener querySkuDetailsListener = null;

    @Override
    public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener querySkuDetailsListener, int callerThread) {
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
            sdk.setQuerySkuDetailsListener(querySkuDetailsListener, callerThread);
        }
        for (String s : loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(s);
            sdk.setQuerySkuDetailsListener(querySkuDetailsListener, callerThread);
        }
        this.querySkuDetailsListener = querySkuDetailsListener;
        // The listener thread is saved as QUERYSKUDETAILS_CALLER_THREAD.
        setPropInt("QUERYSKUDETAILS_CALLER_THREAD", callerThread);
    }

    protected void querySkuDetailsDone(List<SkuDetailsInfo> skuDetailsLists) {
        if (querySkuDetailsListener == null) {
            UniSdkUtils.e(TAG, "OnQuerySkuDetailsListener not set");
            return;
        }
        // The thread is read from ORDER_CALLER_THREAD, not the key written above. Any value other
        // than 2 calls the listener at once on the current thread, not on the UI thread.
        int callerTh = getPropInt("ORDER_CALLER_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new SkuDetailsFinishedTask(this, skuDetailsLists));
        } else {
            querySkuDetailsListener.querySkuDetailsFinished(skuDetailsLists);
        }
    }
}
