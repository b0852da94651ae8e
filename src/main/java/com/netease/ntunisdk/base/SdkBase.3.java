package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

    long anonymousLoginTime;
    private long endTimeB;

    protected Context myCtx = null;

    OnStartupListener startupListener = null;
    OnLoginDoneListener loginListener = null;
    OnLoginDoneListener loginDoneListener = null; // 给webLoginByCodeScanner准备的
    OnOrderCheckListener orderListener = null;
    OnOrderCheckListener orderCheckListener = null; // 给webOrderByCodeScanner准备的
    OnLogoutDoneListener logoutListener = null;
    OnLeaveSdkListener leaveSdkListener = null;
    OnContinueListener continueListener = null;
    OnReceiveMsgListener receiveMsgListener = null;
    OnExitListener exitListener = null;

    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();

    private Map<String, String> cachedPropMap = new HashMap<String, String>();

    private Hashtable<String, String> propTable = new Hashtable<String, String>();

    /**
     * 判断当前渠道在购买道具时是否需要用户选择运营商
     * 不需要则return false
     */
    final boolean needsCmccPayType() {
        UniSdkUtils.d("UniSDK Base", "hasFeature(ConstProp.REQUEST_CMCC_PAYTYPE)=" + hasFeature("REQUEST_CMCC_PAYTYPE"));
        UniSdkUtils.d("UniSDK Base", "getCCTypeByImsi()=" + this.getCCTypeByImsi());
        UniSdkUtils.d("UniSDK Base", "contain_mm=" + this.sdkInstMap.containsKey("mm_10086"));
        UniSdkUtils.d("UniSDK Base", "contain_g=" + this.sdkInstMap.containsKey("g_10086"));
        Boolean contain_mm = this.sdkInstMap.containsKey("mm_10086") || this.getChannel().equals("mm_10086");
        Boolean contain_g = this.sdkInstMap.containsKey("g_10086") || this.getChannel().equals("g_10086");
        // Operator precedence makes this (feature && CMCC SIM && both mm_10086 and g_10086
        // present) || channel is 9game; the 9game channel always returns true regardless of the
        // feature flag or SIM type.
        return SdkMgr.getInst().hasFeature("REQUEST_CMCC_PAYTYPE") && this.getCCTypeByImsi().equals("CCTYPE_CMCC")
                && contain_mm && contain_g || this.getChannel().equals("9game");
    }

    final void mergeSdkInstMap(Map<String, SdkBase> instMap) {
        if (instMap != null) {
            this.sdkInstMap.putAll(instMap);
        }
    }

    public Map<String, SdkBase> getSdkInstMap() {
        return sdkInstMap;
    }

    public Map<String, SdkBase> getLoginSdkInstMap() {
        return loginSdkInstMap;
    }
    
    final void mergeLoginSdkInstMap(Map<String, SdkBase> instMap) {
        if (instMap != null) {
            this.loginSdkInstMap.putAll(instMap);
        }
    }

    @Override
    public String getUdid() {
        return this.getPropStr("UDID", "unknown");
    }

    public String getInnerGameId() {
        String innerGameId = SdkMgr.getInst().getPropStr("YY_GAMEID");
        if (TextUtils.isEmpty(innerGameId)) {
            innerGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        }
        return innerGameId;
    }

    /**
     * 读取配置JSON中的数值，并设置为属性
     *
     * @param jsonObject 配置内容
     * @param tag        属性名称
     */
    protected void doConfigVal(JSONObject jsonObject, String tag) {
        doConfigVal(jsonObject, tag, true);
    }

    protected void doConfigVal(JSONObject jsonObject, String tag, boolean needValidate) {
        String strVal = null;
        if (!jsonObject.has(tag)) {
            return;
        }
        try {
            strVal = jsonObject.getString(tag);
        } catch (JSONException e1) {
            UniSdkUtils.d("UniSDK Base", "no tag:" + tag);
        }
        // 不会覆盖已经设置过的属性
        if (strVal != null && this.getPropStr(tag) == null) {
            UniSdkUtils.d("UniSDK Base", "doConfigVal: " + tag + "--->" + strVal);
            if (needValidate) {
                strVal = StrUtil.validate(strVal);
            }
            // APP_CHANNEL bypasses setPropStr and goes straight into propTable, matching how
            // readMetaInfAppChannel stores it.
            if ("APP_CHANNEL".equalsIgnoreCase(tag)) {
                propTable.put("APP_CHANNEL", strVal);
            } else {
                this.setPropStr(tag, strVal);
            }
        }
    }

    /**
     * 读取META-INF/appchannel文件获取appchannel
     *
     * @return 读取到的appchannel，未读取到时为null
     */
    private String readMetaInfAppChannel() {
        String appchannel_value = null;
        String apk_file_path = myCtx.getApplicationInfo().sourceDir;
        String metaInfAppChannel = "META-INF" + File.separator + "appchannel";
        // 在APK中查找第一个META-INF/appchannel渠道文件并读取其首行
        BufferedReader in = null;
        ZipFile file = null;
        try {
            file = new ZipFile(apk_file_path);
            Enumeration<?> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // The match is a prefix test, so an entry such as META-INF/appchannel_xyz also
                // matches; only the first match in zip order is read, and the loop stops there
                // whether or not it had content.
                if (entryName.startsWith(metaInfAppChannel)) {
                    long length = entry.getSize();
                    UniSdkUtils.d("UniSDK Base", entryName + " size:" + length);
                    // getSize() returns -1 when the size is unknown, so such an entry is skipped
                    // just like an empty one and the result stays null.
                    if (length > 0) {
                        in = new BufferedReader(new InputStreamReader(file.getInputStream(entry), "UTF-8"));
                        // readLine() returns null on a stream with no line, and calling trim() on
                        // that throws NullPointerException, which the IOException catch does not
                        // handle.
                        appchannel_value = in.readLine().trim();
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // APP_CHANNEL is only set when a non-empty first line was read; otherwise any earlier
        // value is left as it is.
        if (TextUtils.isEmpty(appchannel_value)) {
            UniSdkUtils.d("UniSDK Base", "META-INF appchannel is null");
        } else {
            UniSdkUtils.d("UniSDK Base", "META-INF appchannel is " + appchannel_value);
            propTable.put("APP_CHANNEL", appchannel_value);
        }
        return appchannel_value;
    }

    @Override
    public void setLoginListener(OnLoginDoneListener listener, int callerthread) {
        loginListener = listener;
        setPropInt("LOGIN_CALLER_THREAD", callerthread);
    }

    public void setWebLoginByCodeScannerListener(OnLoginDoneListener listener, int callerthread) {
        // Listeners are passed to every child login SDK before being stored here, so a callback
        // fired by a child reaches the same listener as one fired by this instance.
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setWebLoginByCodeScannerListener(listener, callerthread);
        }
        loginDoneListener = listener;
        setPropInt("WEB_LOGIN_CALLER_THREAD", callerthread);
    }

    public void setWebOrderByCodeScannerListener(OnOrderCheckListener listener, int callerthread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setWebOrderByCodeScannerListener(listener, callerthread);
        }
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setWebOrderByCodeScannerListener(listener, callerthread);
        }
        orderCheckListener = listener;
        setPropInt("ORDER_CALLER_THREAD", callerthread);
    }

    @Override
    public void setStartupListener(OnStartupListener listener, int callerthread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setStartupListener(listener, callerthread);
        }
        startupListener = listener;
        // The startup listener shares LOGIN_CALLER_THREAD with setLoginListener, so whichever of
        // the two is called last decides the thread for both.
        setPropInt("LOGIN_CALLER_THREAD", callerthread);
    }

    public void startupDone() {
        if (startupListener == null) {
            UniSdkUtils.e("UniSDK Base", "startupListener not set");
            return;
        }
        // Startup and splash callbacks use CONTINUE_CALLER_THREAD, not the thread given to
        // setStartupListener; the value 2 means run on the GL thread, and any other value means
        // call directly on the current thread.
        if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
            // 在GL线程回调
            Runnable r = new StartupDoneTask(this);
            runOnGLThread(r);
        } else {
            startupListener.startupDone();
        }
    }

    public void onClickSplashDone() {
        if (startupListener == null) {
            UniSdkUtils.e("UniSDK Base", "startupListener not set");
            return;
        }
        if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
            // 在GL线程回调
            Runnable r = new SplashClickTask(this);
            runOnGLThread(r);
        } else {
            startupListener.onClickSplash();
        }
    }

    @Override
    public void setLogoutListener(OnLogoutDoneListener listener, int callerthread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setLogoutListener(listener, callerthread);
        }
        this.logoutListener = listener;
        setPropInt("LOGOUT_CALLER_THREAD", callerthread);
    }

    public void setLeaveSdkListener(OnLeaveSdkListener listener, int callerthread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setLeaveSdkListener(listener, callerthread);
        }
        this.leaveSdkListener = listener;
        setPropInt("LEAVE_SDK_CALLER_THREAD", callerthread);
    }

    @Override
    public void setOrderListener(OnOrderCheckListener listener, int callerthread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setOrderListener(listener, callerthread);
        }
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setOrderListener(listener, callerthread);
        }
        orderListener = listener;
        setPropInt("ORDER_CALLER_THREAD", callerthread);
    }

    @Override
    public void setContinueListener(OnContinueListener listener, int callerthread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setContinueListener(listener, callerthread);
        }
        continueListener = listener;
        setPropInt("CONTINUE_CALLER_THREAD", callerthread);
    }

    @Override
    public void setReceiveMsgListener(OnReceiveMsgListener listener, int callerthread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setReceiveMsgListener(listener, callerthread);
        }
        receiveMsgListener = listener;
        // The receive-message listener writes the same CONTINUE_CALLER_THREAD key as
        // setContinueListener, so the later call overrides the thread choice for continue, startup
        // and splash callbacks.
        setPropInt("CONTINUE_CALLER_THREAD", callerthread);
    }

    @Override
    public void setExitListener(OnExitListener listener, int callerthread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setExitListener(listener, callerthread);
        }
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setExitListener(listener, callerthread);
        }
        this.exitListener = listener;
        setPropInt("EXIT_CALLER_THREAD", callerthread);
    }

    // 发起扫码登录，默认直接回调结果0
    public void webLoginByCodeScanner() {
        webLoginByCodeScannerDone(0);
    }

    @Override
    public void ntLogin() {
        UniSdkUtils.d("UniSDK Base", "ntLogin");

        // Pending calls queued in child SDKs are flushed before this instance's own queue and
        // before the login task is posted, so they run ahead of login.
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).flushPendingFuncCalls();
        }
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).flushPendingFuncCalls();
        }

        flushPendingFuncCalls();

        // The caller's thread id is passed to LoginTask, and the task itself always runs on the UI
        // thread; myCtx must be an Activity or the cast throws.
        long calltime = Thread.currentThread().getId();
        Runnable r = new LoginTask(this, calltime);
        ((Activity) this.myCtx).runOnUiThread(r);
    }

    private String buildSauthQuery() {
        String jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        if (TextUtils.isEmpty(jfGameId)) {
            // A missing JF_GAMEID only shows a dialog; the query is still built and contains the
            // text "null" for gameid.
            StrUtil.showAlertDialog((Activity) this.myCtx, "", "请在assets\\xxx_data中配置JF_GAMEID");
        }
        String sessionid = this.getPropStr("SESSION");
        String strSdkVersion = this.getSDKVersion(this.getChannel());
        StringBuilder sb = new StringBuilder();
        try {
            // Only sessionid, sdk_version, aim_info and cached props are URL-encoded; channel, app
            // channel, platform, udid and the username built from UIN are inserted raw. A null
            // session or version becomes the literal text "null".
            sb.append(String.format("gameid=%s&login_channel=%s&app_channel=%s&platform=%s&username=%s&udid=%s&sessionid=%s&sdk_version=%s",
                    jfGameId,
                    this.getChannel(),
                    this.getAppChannel(),
                    this.getPlatform(),
                    this.getPropStr("UIN") + "@" + this.getPlatform() + "." + this.getChannel() + ".win.sdk.example",
                    this.getUdid(),
                    (sessionid == null) ? "null" : URLEncoder.encode(sessionid, "UTF-8"),
                    (strSdkVersion == null) ? "null" : URLEncoder.encode(strSdkVersion, "UTF-8")
            ));
            if (!TextUtils.isEmpty(this.getPropStr("JF_AIM_INFO"))) {
                sb.append("&aim_info=");
                sb.append(URLEncoder.encode(this.getPropStr("JF_AIM_INFO"), "UTF-8"));
            }
            for (String key : cachedPropMap.keySet()) {
                // Every entry in cachedPropMap is appended as an extra query parameter; a null
                // value here makes URLEncoder.encode throw NullPointerException.
                sb.append("&" + key + "=" + URLEncoder.encode(cachedPropMap.get(key), "UTF-8"));
            }
            if (hasGuestLogined()) {
                sb.append("&is_unisdk_guest=1");
            }
            String priSac = getPropStr("PRI_SAC");
            String priSp = getPropStr("PRI_SP");
            // Both source keys are always present, with an empty value when the property is unset,
            // e.g. "&source_app_channel=&source_platform=".
            sb.append("&source_app_channel=").append(TextUtils.isEmpty(priSac) ? "" : priSac)
                    .append("&source_platform=").append(TextUtils.isEmpty(priSp) ? "" : priSp);

        } catch (UnsupportedEncodingException e) {
            UniSdkUtils.d("UniSDK Base", "UnsupportedEncodingException" + e.getMessage());
        }
        // 内容含session，不输出到日志
        UniSdkUtils.d("UniSDK Base", "SAUTH_STR length:" + sb.length());
        return sb.toString();
    }

    private String getJFSauthJson() {
        // This reads JF_GAMEID from this instance's properties, while buildSauthQuery reads it
        // from SdkMgr, so the two payloads can carry different game ids.
        String jfGameId = this.getPropStr("JF_GAMEID");
        if (TextUtils.isEmpty(jfGameId)) {
            StrUtil.showAlertDialog((Activity) this.myCtx, "", "请在assets\\xxx_data中配置JF_GAMEID");
        }
        String sessionid = this.getPropStr("SESSION");
        String strSdkVersion = this.getSDKVersion(this.getChannel());
        JSONObject json = new JSONObject();
        try {
            json.put("gameid", jfGameId);
            json.put("login_channel", this.getChannel());
            json.put("app_channel", this.getAppChannel());
            json.put("platform", this.getPlatform());
            json.put("sdkuid", this.getPropStr("UIN"));
            json.put("udid", this.getUdid());
            // JSONObject.put with a null value removes the key, so an unset session, version or
            // aim_info is left out of the JSON entirely rather than sent as null.
            json.put("sessionid", sessionid);
            json.put("sdk_version", strSdkVersion);
            json.putOpt("is_unisdk_guest", hasGuestLogined() ? 1 : 0);
            json.put("aim_info", this.getPropStr("JF_AIM_INFO"));
            String priSac = this.getPropStr("PRI_SAC");
            String priSp = this.getPropStr("PRI_SP");
            json.put("source_app_channel", (TextUtils.isEmpty(priSac) ? "" : priSac));
            json.put("source_platform", (TextUtils.isEmpty(priSp) ? "" : priSp));
            for (String key : cachedPropMap.keySet()) {
                // Cached props are written last and can overwrite any standard field of the same
                // name.
                json.put(key, cachedPropMap.get(key));
            }
        } catch (JSONException e) {
            UniSdkUtils.e("UniSDK Base", "sauthJson JSONException:" + e.getMessage());
            e.printStackTrace();
        }
        String jsonStr = json.toString();
        // 内容含session，不输出到日志
        UniSdkUtils.d("UniSDK Base", "SAUTH_JSON length:" + jsonStr.length());
        return jsonStr;
    }

    // 登录结果处理，需要时先向GAS3请求sdkuid
    public void loginDone(int unisdk_code) {
        // Any result other than 1 clears the GAS token, including success (0).
        if (1 != unisdk_code) {
            setPropStr("UNISDK_JF_GAS_TOKEN", "");
        }
        // The sdkuid lookup runs only when the flag is 1, the code is 0, 13 or 130, and UIN is
        // empty or "0". In that case notifyLoginDone is deferred to ChannelUidResultCallback,
        // which is given the original code.
        if (1 == getPropInt("UNISDK_JF_GET_SDKUID", 0)
                && (unisdk_code == 0 || unisdk_code == 13 || unisdk_code == 130)) {
            String sdkuid = this.getPropStr("UIN");
            if ("0".equalsIgnoreCase(sdkuid) || TextUtils.isEmpty(sdkuid)) {

                String url = "";
                String gasUrl = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
                if (!TextUtils.isEmpty(gasUrl)) {
                    StringBuilder sb = new StringBuilder(gasUrl);
                    sb.append(gasUrl.endsWith("/") ? "get_sdkuid" : "/get_sdkuid");
                    url = sb.toString();
                }
                if (TextUtils.isEmpty(url)) {
                    UniSdkUtils.e("UniSDK Base", "get_sdkuid url empty");
                    // With no GAS3 URL, this returns without ever calling notifyLoginDone, so the
                    // login listener receives no callback for this attempt.
                    return;
                }

                // SAUTH_JSON is stored before the request so that the body sent and the later
                // property are the same string.
                this.setPropStr("SAUTH_JSON", getJFSauthJson());

                HTTPQueue.QueueItem reqItem = HTTPQueue.NewQueueItem();
                reqItem.method = "POST";
                reqItem.url = url;
                reqItem.bSync = true;
                // The request is synchronous with no retries; a single failure goes straight to
                // the callback.
                reqItem.leftRetry = 0;
                String strBody = this.getPropStr("SAUTH_JSON");
                reqItem.setBody(strBody);
                reqItem.transParam = "UNISDK_JF_GET_SDKUID";
                reqItem.callback = new ChannelUidResultCallback(this, unisdk_code);

                String strKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
                if (!TextUtils.isEmpty(strKey)) {
                    Map<String, String> headers = new HashMap<String, String>();
                    try {
                        // The signature covers method, URL and body, so any change to strBody
                        // after this line would invalidate it. If signing fails, an empty header
                        // map is still attached.
                        headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(strKey, Crypto.getSignSrc(reqItem.method, url, strBody)));
                    } catch (Exception e) {
                        UniSdkUtils.d("UniSDK Base", "hmacSHA256Signature exception:" + e.getMessage());
                    }
                    reqItem.setHeaders(headers);
                } else {
                    UniSdkUtils.e("UniSDK Base", "JF_CLIENT_KEY empty");
                }
                HTTPQueue.getInstance("PAY").addItem(reqItem);
                return;
            }
        }

        notifyLoginDone(unisdk_code);
    }

    private void notifyLoginDone(int unisdk_code) {
        // 设置登录结束时间
        this.endTimeB = System.currentTimeMillis();

        if (unisdk_code != 0) {
            // Code 13 is reported under detect id 38, and every other non-zero code under id 8;
            // success (0) uploads nothing.
            if (unisdk_code == 13) {
                // 数据探测
                String content = getDetectData(38, unisdk_code, "");
                uploadDetectData(content);
            } else {
                // 数据探测 - 登录失败
                String content = getDetectData(8, unisdk_code, "");
                uploadDetectData(content);
            }
        }

        // WEB_UID and WEB_SESSION are copied from the ordinary login, and WEB_LOGIN_STATUS is
        // reset to "0"; a later successful scan login sets it to "1".
        this.setPropStr("WEB_UID", this.getPropStr("UIN"));
        this.setPropStr("WEB_SESSION", this.getPropStr("SESSION"));
        SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "0"); // 非扫码登录
        this.setPropStr("LOGIN_CHANNEL", this.getChannel()); // add LOGIN_CHANNEL for all channel
        // Both sauth forms are rebuilt here, after any sdkuid lookup, so they reflect the final
        // UIN.
        this.setPropStr("SAUTH_STR", this.buildSauthQuery());
        this.setPropStr("SAUTH_JSON", this.getJFSauthJson());

        if (loginListener != null) {
            if (getPropInt("LOGIN_CALLER_THREAD", 1) == 2) {
                Runnable r = new LoginDoneTask(this, unisdk_code);
                this.runOnGLThread(r);
            } else {
                UniSdkUtils.i("UniSDK Base", "runOnUIThread, loginDone: code=" + unisdk_code + ", current thread=" + Thread.currentThread().getId());
                loginListener.loginDone(unisdk_code);
            }
        } else {
            UniSdkUtils.e("UniSDK Base", "OnLoginDoneListener not set");
        }

        JSONObject extraJson = new JSONObject();
        try {
            // new JSONObject on the stored string embeds SAUTH_JSON as an object rather than as an
            // escaped string; a parse failure drops the whole extra block except the fields
            // already added.
            extraJson.putOpt("SAUTH_JSON", new JSONObject(getPropStr("SAUTH_JSON")));
            extraJson.putOpt("step", "loginDone_base");
            extraJson.putOpt("unisdk_code", unisdk_code + "");
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
    }

    // 二维码扫码登录
    protected void webLoginByCodeScannerDone(int unisdk_code) {
        // The timestamp is set even when no listener exists and the call returns early.
        anonymousLoginTime = System.currentTimeMillis();
        if (this.loginDoneListener == null) {
            UniSdkUtils.e("UniSDK Base", "OnWebLoginDoneListener not set");
            return;
        }
        if (unisdk_code == 0) {
            SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "1"); // 扫码登录成功
        }
        if (getPropInt("WEB_LOGIN_CALLER_THREAD", 1) == 2) {
            Runnable r = new WebLoginDoneTask(this, unisdk_code);
            this.runOnGLThread(r);
        } else {
            UniSdkUtils.i("UniSDK Base", "runOnUIThread, web loginDone: code=" + unisdk_code + ", current thread=" + Thread.currentThread().getId());
            loginDoneListener.loginDone(unisdk_code);
        }
    }

    @Override
    public void ntQueryInventory() {
        Runnable r = new QueryPromoCodesTask(this);
        ((Activity) this.myCtx).runOnUiThread(r);
    }

    @Override
    public void ntCheckOrder(OrderInfo orderInfo) {
        // Each order field is filled from the logged-in user's properties only when the caller
        // left it empty and the property has a value; values the caller supplied are never
        // replaced.
        if (TextUtils.isEmpty(orderInfo.getUserName()) && !TextUtils.isEmpty(getPropStr("USERINFO_UID"))) {
            orderInfo.setUserName(this.getPropStr("USERINFO_UID"));
        }
        if (TextUtils.isEmpty(orderInfo.getServerId()) && !TextUtils.isEmpty(getPropStr("USERINFO_HOSTID"))) {
            orderInfo.setServerId(this.getPropStr("USERINFO_HOSTID"));
        }
        if (TextUtils.isEmpty(orderInfo.getUid()) && !TextUtils.isEmpty(getPropStr("UIN"))) {
            orderInfo.setUid(this.getPropStr("UIN"));
        }
        if (TextUtils.isEmpty(orderInfo.getAid()) && !TextUtils.isEmpty(getPropStr("USERINFO_AID"))) {
            orderInfo.setAid(this.getPropStr("USERINFO_AID"));
        }
        if (TextUtils.isEmpty(orderInfo.getJfExtInfo()) && !TextUtils.isEmpty(getPropStr("UNISDK_EXT_INFO"))) {
            orderInfo.setJfExtInfo(getPropStr("UNISDK_EXT_INFO"));
        }
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "ntCheckOrder_call");
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
        }
        // The order is logged after defaults are filled, so the log shows exactly what is sent to
        // the check.
        saveClientLog(orderInfo, extraJson.toString());

        runOrderCheckOnUiThread(orderInfo, true);
    }

}
