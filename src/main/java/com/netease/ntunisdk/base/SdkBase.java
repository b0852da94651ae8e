/*
 * Base class for one channel adapter of a mobile game SDK, and also the shape of the top-level
 * manager instance, which groups child adapters in sdkInstMap (pay) and loginSdkInstMap (login)
 * and passes most calls on to them. Construction calls setCtx, which loads asset JSON files into a
 * string property table read and written through getPropStr, setPropStr and normalizeKey; config
 * never replaces a property that is already set. Game-facing nt* calls hop to the UI thread and
 * end in overridable subclass hooks. The *Done and *Finished methods return results to the
 * listeners stored by the set*Listener methods, and use the GL thread when the matching
 * caller-thread property is 2, holding tasks back until the GL surface exists. A purchase runs
 * from ntCheckOrder through server order creation and the subclass checkOrder to checkOrderDone,
 * which logs, queries the order server and notifies the listeners, while network work is queued on
 * the "PAY" and "UniSDK" HTTPQueue instances that ntInit prepares.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Activity;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.util.Base64;
import com.netease.ntunisdk.base.utils.StrUtil;
import com.netease.ntunisdk.base.utils.ZipCommentUtil;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import org.json.JSONTokener;
import com.netease.ntunisdk.base.utils.Crypto;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import android.content.SharedPreferences;
import java.util.Set;
import com.netease.ntunisdk.base.utils.NetConnectivity;
import java.util.ConcurrentModificationException;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import com.netease.ntunisdk.base.utils.NetUtil;
import java.lang.reflect.Method;
import android.content.res.Configuration;
import android.os.Bundle;
import android.net.Uri;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers as a SurfaceHolder.Callback of the game's GLSurfaceView in setGlView, so the three
 * surface callbacks below can switch runOnGLThread between holding tasks back and queueing them
 * straight on the GL thread.
 */
public abstract class SdkBase implements GamerInterface, SurfaceHolder.Callback {

    /**
     * Queue name constant; the methods of this class pass the literal "UniSDK" to
     * HTTPQueue.getInstance instead of this field, and both spellings address the same queue.
     */
    public static final String HTTP_QUEUE_UNISDK = "UniSDK";
    /**
     * Result codes of DRPF, which returns the same literal numbers: 5 when the input is not JSON,
     * then 1, 2 and 3 for a missing or empty project, source or type, checked in that order, and 0
     * once all three are present.
     */
    public static final int DRPF_SUCCESS = 0;
    public static final int DRPF_ERR_NO_PROJECT = 1;
    public static final int DRPF_ERR_NO_SOURCE = 2;
    public static final int DRPF_ERR_NO_TYPE = 3;
    public static final int DRPF_ERR_JSON = 4;
    public static final int DRPF_ERR_INVALID_INPUT_JSON = 5;

    /**
     * Values of the UNISDK_SERVER_MODE property; queryMpayResult compares against the literal 1,
     * the value of SDK_MODE_NO_GAMESERVER, to turn on the local order bookkeeping that
     * ntVerifyOrder reads later.
     */
    protected static final int SDK_MODE_GAMESERVER = 0;
    protected static final int SDK_MODE_NO_GAMESERVER = 1;

    /**
     * Context for assets, preferences and UI posts; most methods cast it to Activity, so it must
     * be an Activity before any nt* call, and resetFields sets it back to null.
     */
    protected Context myCtx = null;

    /**
     * Game callbacks, each stored by its set*Listener method; when one is null the matching done
     * or finished method logs an error and drops the result. loginDoneListener and
     * orderCheckListener are the code-scanner variants stored by setWebLoginByCodeScannerListener
     * and setWebOrderByCodeScannerListener, kept apart from loginListener and orderListener.
     */
    OnStartupListener startupListener = null;
    OnLoginDoneListener loginListener = null;
    OnLoginDoneListener loginDoneListener = null;
    OnOrderCheckListener orderListener = null;
    OnOrderCheckListener orderCheckListener = null;
    OnLogoutDoneListener logoutListener = null;
    OnLeaveSdkListener leaveSdkListener = null;
    OnContinueListener continueListener = null;
    OnReceiveMsgListener receiveMsgListener = null;
    OnExitListener exitListener = null;
    QueryFriendListener queryFriendListener = null;
    QueryRankListener queryRankListener = null;
    OnQuestListener questListener = null;
    OnShareListener shareListener = null;
    OnPushListener pushListener = null;
    OnQuerySkuDetailsListener querySkuDetailsListener = null;
    OnControllerListener controllerListener = null;
    OnShowViewListener showViewListener = null;
    OnConnectListener connectListener = null;
    OnVerifyListener verifyListener = null;
    OnCodeScannerListener codeScannerListener = null;
    OnQRCodeListener qrCodeListener = null;
    OnExtendFuncListener extendFuncListener = null;

    protected long uiThreadId = 0L;

    /**
     * Runs setCtx, which calls the abstract getChannel and getSDKVersion before the subclass
     * constructor body has run, so overrides must not rely on subclass instance fields; this
     * class's own field initializers have already run, so propTable and the child maps exist here.
     */
    public SdkBase(Context context)
    {
        setCtx(context);
    }

    /**
     * glTaskPending is true only between surfaceCreated and surfaceDestroyed; while it is false,
     * runOnGLThread keeps tasks in runnableQueue instead of handing them to glSurfaceView.
     */
    private GLSurfaceView glSurfaceView = null;
    private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<>();
    private boolean glTaskPending = false;

    /**
     * Hands a listener callback to the game's GL thread. With a live surface the task goes
     * straight to GLSurfaceView.queueEvent; otherwise it waits in runnableQueue until the next
     * surfaceChanged, so without setGlView buffered callbacks never run.
     */
    protected void runOnGLThread(Runnable runnable)
    {
        if(glTaskPending)
        {
            glSurfaceView.queueEvent(runnable);
        }
        else{
            runnableQueue.add(runnable);
        }
    }

    /**
     * Moves the buffered tasks into the GL queue in the order they were added, then empties the
     * buffer. The SurfaceHolder contract calls surfaceCreated before surfaceChanged, so
     * glTaskPending is normally already true here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(glTaskPending)
        {
            Iterator<Runnable> it = runnableQueue.iterator();
            while(it.hasNext())
            {
                Runnable runnable = it.next();
                glSurfaceView.queueEvent(runnable);
            }
            runnableQueue.clear();
        }
    }

    /**
     * From here on runOnGLThread queues tasks directly; tasks buffered earlier stay in the buffer
     * until surfaceChanged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        glTaskPending = true;
    }

    /**
     * Tasks posted after the surface is gone are buffered again and replayed after the next
     * surfaceChanged.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        glTaskPending = false;
    }

    // 向计费服务器创建订单
    static void createOrder(SdkBase base, OrderInfo info) {
        // Static so it can be called for any instance: it builds the sorted POST body for the
        // order server from properties of base, from the OrderInfo and from optional QR-code
        // parameters, then queues one request on the "PAY" queue, whose CreateOrderHttpCallback
        // handles the reply.
        UniSdkUtils.i("UniSDK Base", "createOrder");
        String url = base.getPropStr("UNISDK_CREATEORDER_URL");
        // Without a create-order URL no request is made: the order gets status 3 and a reason, and
        // checkOrderDone reports it at once, so the listeners still hear about the attempt.
        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_CREATEORDER_URL is empty");
            info.setOrderStatus(3);
            info.setOrderErrReason("create order fail");
            base.checkOrderDone(info);
            return;
        }
        // A UIN of "0" or empty counts as missing and the uid falls back to GAS3_UID, which
        // setPropStr keeps as the last non-empty UIN.
        String uin = base.getPropStr("UIN");
        String uid = TextUtils.isEmpty(uin) || "0".equals(uin) ? base.getPropStr("GAS3_UID") : uin;
        String roleId = base.getPropStr("USERINFO_UID");
        String serverId = base.getPropStr("USERINFO_HOSTID");
        String roleName = base.getPropStr("USERINFO_NAME");
        String roleLevel = base.getPropStr("USERINFO_GRADE");
        String extInfo = base.getPropStr("UNISDK_EXT_INFO");
        // USERINFO_AID is read as an int, so a missing or non-numeric value becomes the text "-1";
        // ntCheckOrder copies the raw string instead.
        String aid = "" + base.getPropInt("USERINFO_AID", -1);
        String qrCodeParams = info.getQrCodeParams();
        // QR-code parameters describe the scanned account and replace the locally derived values.
        // optString returns "" for an absent key, so every field except the aid is cleared when
        // its key is missing; the aid is replaced only by a non-zero value, so USERINFO_AID 0
        // keeps the local aid. A parse error keeps all local values.
        if (!TextUtils.isEmpty(qrCodeParams)) {
            UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);
            try {
                JSONObject object = new JSONObject(qrCodeParams);
                uid = object.optString("UIN");
                roleId = object.optString("USERINFO_UID");
                serverId = object.optString("USERINFO_HOSTID");
                roleName = object.optString("USERINFO_NAME");
                if (object.optInt("USERINFO_AID", 0) != 0) {
                    aid = String.valueOf(object.optInt("USERINFO_AID", -1));
                }
                roleLevel = object.optString("USERINFO_GRADE");
                extInfo = object.optString("UNISDK_EXT_INFO");
            } catch (JSONException e) {
                e.printStackTrace();
                UniSdkUtils.d("UniSDK Base", "\u6570\u636eqrCodeParams json\u89e3\u6790\u9519\u8bef");
            }
        }
        // Values already on the OrderInfo win over the derived ones, and empty ones are filled in,
        // so afterwards the order carries exactly what is sent. The user-name slot receives the
        // role id.
        if (TextUtils.isEmpty(info.getUid())) {
            info.setUid(uid);
        } else {
            uid = info.getUid();
        }
        if (TextUtils.isEmpty(info.getAid())) {
            info.setAid(aid);
        } else {
            aid = info.getAid();
        }
        if (TextUtils.isEmpty(info.getServerId())) {
            info.setServerId(serverId);
        } else {
            serverId = info.getServerId();
        }
        if (TextUtils.isEmpty(info.getUserName())) {
            info.setUserName(roleId);
        } else {
            roleId = info.getUserName();
        }
        // TreeMap keeps the body keys sorted, so every request lists its fields in the same order.
        Map<String, String> map = new TreeMap<>();
        // Empty when the product id is unknown to OrderInfo; see getPayChannelByPid for the
        // carrier substitution.
        String payChannel = base.getPayChannelByPid(info.getProductId());
        UniSdkUtils.d("UniSDK Base", "paychannel=" + payChannel);
        map.put("paychannel", payChannel);
        map.put("uid", uid);
        map.put("loginchannel", getSdkMgrChannel());
        map.put("platform", base.getPlatform());
        map.put("appchannel", base.getAppChannel());
        map.put("bid", info.getProductId());
        map.put("count", "" + info.getCount());
        map.put("aid", aid);
        map.put("ip", UniSdkUtils.getIpAddress(base.myCtx));
        map.put("sdkversion", base.getSDKVersion(payChannel));
        map.put("udid", base.getUdid());
        map.put("roleid", roleId);
        map.put("deviceid", base.getPropStr("DEVICE_ID"));
        map.put("serverid", serverId);
        map.put("rolename", roleName);
        map.put("rolelevel", roleLevel);
        map.put("macaddr", UniSdkUtils.getMacAddress(base.myCtx));
        map.put("devname", UniSdkUtils.getMobileModel());
        map.put("devversion", UniSdkUtils.getMobileVersion());
        map.put("rooted", UniSdkUtils.isDeviceRooted() ? "1" : "0");
        // Seconds since the epoch, narrowed to int.
        map.put("timestamp", "" + (int) (System.currentTimeMillis() / 1000L));
        String jfExtInfo = info.getJfExtInfo();
        // The order's own extra info takes precedence over the UNISDK_SERVER_PRIVATEPARAM
        // property.
        map.put("privateparam",
                TextUtils.isEmpty(jfExtInfo) ? base.getPropStr("UNISDK_SERVER_PRIVATEPARAM") : jfExtInfo);
        map.put("extparam", base.getPropStr("UNISDK_SERVER_EXTPARAM"));
        map.put("ext_info", extInfo);
        String appChannel = base.getAppChannel();
        String platform = base.getPlatform();
        // Web payments report the SOURCE_APP_CHANNEL and SOURCE_PLATFORM captured in ntInit
        // instead of the current values; an empty value is sent as an empty string.
        if (info.isWebPayment()) {
            appChannel = base.getPropStr("SOURCE_APP_CHANNEL");
            platform = base.getPropStr("SOURCE_PLATFORM");
        }
        map.put("source_app_channel", TextUtils.isEmpty(appChannel) ? "" : appChannel);
        map.put("source_platform", TextUtils.isEmpty(platform) ? "" : platform);
        // Some pay channels need extra fields; these are read from the manager instance rather
        // than from base.
        if ("wo_app".equals(payChannel)) {
            UniSdkUtils.i("UniSDK Base", "extra pair for wo_app");
            map.put("feename", info.getProductName());
            String sdkPid = (String) info.getSdkPids().get(payChannel);
            // Only a comma-separated sdk pid yields a serviceid: "12,34" sends "12", while "1234"
            // sends none.
            if (!TextUtils.isEmpty(sdkPid) && sdkPid.contains(",")) {
                map.put("serviceid", sdkPid.split(",")[0]);
            }
            map.put("channelid", payChannel);
            map.put("appversion", UniSdkUtils.getAppVersionName(base.myCtx));
            map.put("imei", UniSdkUtils.getMobileIMEI(base.myCtx));
        } else if ("youxiqun_sdk".equals(payChannel)) {
            map.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
        } else if ("myapp".equals(payChannel)) {
            map.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
            map.put("logintype", SdkMgr.getInst().getPropStr("LOGIN_TYPE"));
            map.put("paytoken", SdkMgr.getInst().getPropStr("PAY_TOKEN"));
            map.put("pf", SdkMgr.getInst().getPropStr("PF"));
            map.put("pfkey", SdkMgr.getInst().getPropStr("PFKEY"));
        } else if ("yixin".equals(payChannel)) {
            map.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
            map.put("channelversion", SdkMgr.getInst().getPropStr("APP_VERSION"));
            UniSdkUtils.i("UniSDK Base", "yixin channelversion=" + SdkMgr.getInst().getPropStr("APP_VERSION"));
        } else if ("zqgame".equals(payChannel)) {
            map.put("sessionid", SdkMgr.getInst().getPropStr("CPID"));
            map.put("rolename", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
        }
        // Collects extra body fields from this instance and each pay child: the first non-null map
        // becomes the accumulator and later maps are added with putAll, so for a duplicated key
        // the child visited last in HashMap order wins.
        Map<String, String> jfPaylMap = base.getJfPaylMap(info);
        for (String key : base.sdkInstMap.keySet()) {
            Map<String, String> subJfPaylMap = base.sdkInstMap.get(key).getJfPaylMap(info);
            if (jfPaylMap != null) {
                if (subJfPaylMap != null) {
                    jfPaylMap.putAll(subJfPaylMap);
                }
                continue;
            }
            jfPaylMap = subJfPaylMap;
        }
        // The merged fields are written last, so they override any standard field of the same
        // name; a child that returns a uid entry replaces the derived uid.
        if (jfPaylMap != null && !jfPaylMap.isEmpty()) {
            for (String key : jfPaylMap.keySet()) {
                map.put(key, jfPaylMap.get(key));
            }
        }
        UniSdkUtils.d("UniSDK Base", String.format("/createorder url=%s, bodyKeys=%s", url, map.keySet()));
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        // The request is synchronous and has no retries. A failure is reported only through
        // CreateOrderHttpCallback.
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(map);
        // The key is read from the manager instance, not from base, and travels with the item as
        // keyRSA.
        item.keyRSA = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
        // transParam labels the request for the queue's result handling.
        item.transParam = "UNISDK_CREATEORDER_URL";
        // The callback receives a JfGas wrapping base together with the OrderInfo, and from here
        // on it alone reports the outcome.
        item.callback = new CreateOrderHttpCallback(new JfGas(base), info, null);
        // The "PAY" queue is initialised in ntInit, so orders are meant to be checked only after
        // ntInit has run.
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private static int initCounter = 0;

    /**
     * Created on the first ntShowCompactView and told about configuration changes in
     * handleOnConfigurationChanged before any channel.
     */
    private ProtocolManager protocolManager;
    private long baseTime;
    long startTime;
    long endTime;
    private long lastTime;
    long beginTime;
    private long finishTime;
    String cachedString;

    Map<String, String> extraParams = new HashMap<>();

    /**
     * Child adapters keyed by channel name, filled by mergeSdkInstMap and mergeLoginSdkInstMap;
     * most loops visit sdkInstMap first and loginSdkInstMap second, each in HashMap order. The
     * getters hand out these maps themselves.
     */
    protected Map<String, SdkBase> sdkInstMap = new HashMap<>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<>();
    /**
     * Channels whose init initSdkAt has started; a channel with CALL_LIFECYCLE_AFTER_INIT set gets
     * lifecycle callbacks only once its name is in this list.
     */
    private List<String> initedChannels = new ArrayList<>();
    /**
     * Extra create-order body fields, filled by setJFPayMap and returned by the default
     * getJfPaylMap.
     */
    private Map<String, String> extraStrings = new HashMap<String, String>();//额外的string

    /**
     * Extra login parameters from setJFSauth, appended to SAUTH_STR and added to SAUTH_JSON.
     */
    private Map<String, String> cachedPropMap = new HashMap<>();
    private OnProtocolFinishListener protocolFinishListener = null;
    /**
     * False until flushPendingFuncCalls runs; while false, extendFuncCall stores its JSON in
     * orderIds instead of delivering it.
     */
    private boolean extendFuncReady = false;

    /**
     * Pending extendFuncCall payloads, not order ids, guarded by synchronizing on the list itself.
     */
    private List<String> orderIds = new ArrayList<String>();

    /**
     * Result callback handed to the "UniSDK" queue in ntInit.
     */
    private HTTPCallback httpCallback = new HttpResultFilter(this);

    private Hashtable<String, String> propCache = new Hashtable<>();
    /**
     * Set by hasInitAlready on the first ntInit and cleared by resetFields, so a second ntInit
     * returns early.
     */
    protected boolean hasInit = false;
    private Hashtable<String, String> extraPropCache = new Hashtable<>();

    //支付对账接入提示
    private static String payNoticeText = "" +
            "为支持未接入计费系统的游戏的支付对账, UniSDK会上传首次打开游戏日志和充值成功日志到计费 " + "\n" +
            "游戏需要在母包里面SdkMgr.init()之后，SdkMgr.getInst().ntInit()之前调用下面的接口： " + "\n" +
            "SdkMgr.getInst().setPropStr(ConstProp.JF_GAMEID, \"从计费Jelly获取的gameid\"); " + "\n" +
            "SdkMgr.getInst().setPropStr(ConstProp.JF_LOG_KEY, \"从计费Jelly获取的log_key\"); " + "\n" +
            "";

    protected static String IMEI = null;

    /**
     * SharedPreferences flag; initSdkAt uses the same literal so the open log is sent only once
     * per install.
     */
    protected static final String UNISDK_FIRST_OPEN = "UniSDK_FirstOpen";

    /**
     * Preference key prefixes, followed by a role id, under which queryMpayResult stores order
     * bookkeeping and ntVerifyOrder reads it back; both methods spell the literals out.
     */
    protected final static String ORDERS_CREATED_PREFIX = "OrdersCreated_";
    protected final static String ORDERS_ENCRYPTED_PREFIX = "OrdersEncrypted_";
    /**
     * Seven days in seconds: 7 × 24 × 3600 = 604800.
     */
    protected static final long ORDER_TTL = 7 * 24 * 3600;

    /**
     * Stores the context, copies it into every child, and on an Activity sets DEVICE_ID and UDID
     * and posts UiThreadInitTask. It then reads three asset files in order, ntunisdk_config (or
     * ntunisdk.cfg), ntunisdk_common_data and <channel>_data, through doConfigVal, which never
     * replaces a property that is already set; so the first file naming a key wins, and values set
     * by code before this call win over every file.
     */
    public void setCtx(Context context) {
        myCtx = context;

        // Children get the field directly and do not reread their own config; during construction
        // both maps are still empty.
        Iterator<String> iter = sdkInstMap.keySet().iterator();
        while(iter.hasNext()) {
            String channel = iter.next();
            SdkBase sdkInst = sdkInstMap.get(channel);
            if (sdkInst != null) {
                sdkInst.myCtx = context;
            }
        }

        iter = loginSdkInstMap.keySet().iterator();
        while(iter.hasNext()) {
            String channel = iter.next();
            SdkBase sdkInst = loginSdkInstMap.get(channel);
            if (sdkInst != null) {
                sdkInst.myCtx = context;
            }
        }

        // ANDROID_ID becomes both DEVICE_ID and UDID, with "unknown" when the platform returns
        // nothing; these go through setPropStr and so replace earlier values.
        if (context instanceof Activity) {
            String deviceID = Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceID)) {
                deviceID = "unknown";
            }
            setPropStr("DEVICE_ID", deviceID);
            setPropStr("UDID", deviceID);

            UiThreadInitTask initTask = new UiThreadInitTask(this);
            ((Activity)context).runOnUiThread(initTask);
        }

        // If ntunisdk_config cannot be opened, inf stays null and the block below retries with
        // ntunisdk.cfg.
        String configName = "ntunisdk_config";
        AssetManager asset = myCtx.getAssets();
        InputStream inf = null;
        try {
            inf = asset.open("ntunisdk_config", AssetManager.ACCESS_BUFFER);
        } catch (Exception e) {
            UniSdkUtils.i("UniSDK Base", "fail to read ntunisdk_config, try ntunisdk.cfg");
        }
        String jsonFile = null;
        // a missing or empty file skips the parsing, but not the files read after it
        configFile:
        {
            try {
                // A failure opening the second name throws IOException, caught below, and leaves
                // jsonFile null.
                if (null == inf) {
                    configName = "ntunisdk.cfg";
                    inf = asset.open(configName, AssetManager.ACCESS_BUFFER);
                }

                if (null == inf) {
                    UniSdkUtils.d("UniSDK Base", "ntunisdk_config/ntunisdk.cfg null");
                    break configFile;
                }

                // available() is taken as the full asset length and the stream is read once into a
                // buffer of that size; an empty file skips parsing.
                int size = inf.available();
                if (size == 0) {
                    break configFile;
                }
                byte[] buffer = new byte[size];
                inf.read(buffer);
                jsonFile = new String(buffer, "UTF-8");
            } catch (IOException e) {
                UniSdkUtils.i("UniSDK Base", "ntunisdk_config/ntunisdk.cfg config not found");
            } finally {
                try {
                    if (inf != null) {
                        inf.close();
                        inf = null;
                    }
                } catch (IOException e) {
                }
            }
            if (jsonFile == null) {
                UniSdkUtils.d("UniSDK Base", configName + " is null");
            } else {
                UniSdkUtils.d("UniSDK Base", jsonFile);
                // Full-width colons and curly quotation marks are not JSON syntax; their presence
                // is only logged, and parsing is still tried.
                if (jsonFile.contains("：") || jsonFile.contains("“") || jsonFile.contains("”")) {
                    UniSdkUtils.e("UniSDK Base", configName +  "包含中文特殊字符");
                }
                // Only the EB tag is taken from this file, unvalidated; EB set to 1 later selects
                // the alternate hosts for detect data, logs and feature files.
                Object obj = new JSONTokener(jsonFile);
                try {
                    JSONObject json = (JSONObject) ((JSONTokener) obj).nextValue();
                    doConfigVal(json, "EB", false);
                } catch (JSONException e) {
                    UniSdkUtils.i("UniSDK Base", "ntunisdk_config/ntunisdk.cfg config parse to json error");
                }
            }
        }

        // 读取sdk通用配置
        inf = null;
        // Same read pattern for ntunisdk_common_data, without a fallback file name.
        String common_data = null;
        commonDataFile:
        {
            try {
                inf = myCtx.getAssets().open("ntunisdk_common_data", AssetManager.ACCESS_BUFFER);

                if (null == inf) {
                    UniSdkUtils.d("UniSDK Base", "ntunisdk_common_data null");
                    break commonDataFile;
                }

                int common_size = inf.available();
                if (common_size == 0) {
                    break commonDataFile;
                }
                byte[] common_buffer = new byte[common_size];
                inf.read(common_buffer);
                common_data = new String(common_buffer, "UTF-8");
            } catch (IOException e) {
                UniSdkUtils.i("UniSDK Base", "ntunisdk_common_data config not found");
            } finally {
                try {
                    if (inf != null) {
                        inf.close();
                        inf = null;
                    }
                } catch (IOException e) {
                }
            }

            if (common_data == null) {
                UniSdkUtils.d("UniSDK Base", "ntunisdk_common_data" + " is null");
            } else {
                UniSdkUtils.d("UniSDK Base", common_data);
                if (common_data.contains("：") || common_data.contains("“") || common_data.contains("”")) {
                    UniSdkUtils.e("UniSDK Base", "ntunisdk_common_data" +  "包含中文特殊字符");
                }

                Object commonObj = new JSONTokener(common_data);
                try {
                    JSONObject commonJson = (JSONObject) ((JSONTokener) commonObj).nextValue();

                    // APP_CHANNEL is resolved only while it is empty: the APK zip comment first,
                    // then META-INF/appchannel (whose reader stores the value itself), and only
                    // then the JSON key.
                    if (TextUtils.isEmpty(getAppChannel())) {
                        String appChannel = ZipCommentUtil.getCommentAppchannel(myCtx);
                        if (!TextUtils.isEmpty(appChannel)) {
                            propTable.put("APP_CHANNEL", appChannel);
                        } else {
                            appChannel = readMetaInfAppChannel();
                            if  (TextUtils.isEmpty(appChannel)) {
                                doConfigVal(commonJson, "APP_CHANNEL", false);
                            }
                        }
                    }

                    // Since nothing is overridden, these values beat the same keys in
                    // <channel>_data, which is read later.
                    doConfigVal(commonJson, "JF_GAMEID");
                    doConfigVal(commonJson, "XM_GAMEID");
                    doConfigVal(commonJson, "YY_GAMEID");
                    doConfigVal(commonJson, "DEBUG_MODE");
                    doConfigVal(commonJson, "DEBUG_LOG");

                    doConfigVal(commonJson, "UNISDK_LOG_STATUS");
                    doConfigVal(commonJson, "JF_LOG_KEY");

                    doConfigVal(commonJson, "JF_OPEN_LOG_URL");
                    doConfigVal(commonJson, "JF_PAY_LOG_URL");
                    doConfigVal(commonJson, "JF_CLIENT_LOG_URL");

                    doConfigVal(commonJson, "JF_OVERSEA_OPEN_LOG_URL");
                    doConfigVal(commonJson, "JF_OVERSEA_PAY_LOG_URL");
                    doConfigVal(commonJson, "JF_OVERSEA_CLIENT_LOG_URL");

                    doConfigVal(commonJson, "UNISDK_JF_GAS3");
                    doConfigVal(commonJson, "UNISDK_JF_GAS3_WEB");
                    doConfigVal(commonJson, "UNISDK_JF_GAS3_URL");

                } catch (JSONException e) {
                    UniSdkUtils.i("UniSDK Base", "ntunisdk_common_data config parse to json error");
                }
            }
        }

        // 读取渠道自定义配置
        configName = getChannel() + "_data";
        // Same read pattern for the channel's own file, whose name comes from getChannel().
        inf = null;
        common_data = null;
        channelDataFile:
        {
            try {
                inf = myCtx.getAssets().open(configName, AssetManager.ACCESS_BUFFER);
                if (null == inf) {
                    UniSdkUtils.d("UniSDK Base", configName + " open fail");
                    break channelDataFile;
                }

                int common_size = inf.available();
                if (common_size == 0) {
                    UniSdkUtils.w("UniSDK Base", configName + " is empty");
                    break channelDataFile;
                }
                byte[] common_buffer = new byte[common_size];
                inf.read(common_buffer);
                common_data = new String(common_buffer, "UTF-8");
            } catch (IOException e) {
                common_data = null;
                UniSdkUtils.i("UniSDK Base", configName + " read exception");

            } finally {
                try {
                    if (inf != null) {
                        inf.close();
                        inf = null;
                    }
                } catch (IOException e) {
                }
            }

            // Empty or unreadable content skips the whole key list below.
            if (TextUtils.isEmpty(common_data)) {
                UniSdkUtils.d("UniSDK Base", configName + " is empty");
            } else {
                try {
                    // Content that StrUtil treats as Base64 is decoded first; a decode failure
                    // keeps the raw text.
                    if (StrUtil.isBase64(common_data)) {
                        common_data = new String(Base64.decode(common_data, Base64.DEFAULT), "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (common_data.contains("：") || common_data.contains("“") || common_data.contains("”")) {
                    UniSdkUtils.e("UniSDK Base", configName +  "包含中文特殊字符");
                }

                Object commonObj = new JSONTokener(common_data);
                try {
                    JSONObject commonJson = (JSONObject) ((JSONTokener) commonObj).nextValue();
                    // The server key is stored unvalidated and handed to StrUtil.setKey at once,
                    // before any other key of this file is processed.
                    doConfigVal(commonJson, "UNISDK_SERVER_KEY", false);
                    StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));

                    // Tags passed false are stored raw; the others go through StrUtil.validate
                    // first.
                    doConfigVal(commonJson, "GAMEID", false);
                    doConfigVal(commonJson, "APP_KEY");
                    doConfigVal(commonJson, "APP_SECRET");
                    doConfigVal(commonJson, "APPID");
                    doConfigVal(commonJson, "APP_NAME", false);
                    doConfigVal(commonJson, "APP_LOCATION");
                    doConfigVal(commonJson, "APP_VERSION", false);
                    doConfigVal(commonJson, "SCR_ORIENTATION", false);
                    doConfigVal(commonJson, "CPID");
                    doConfigVal(commonJson, "CP_KEY");
                    doConfigVal(commonJson, "SERVER_ID");
                    doConfigVal(commonJson, "PAY_CB_URL", false);
                    doConfigVal(commonJson, "RSA_PRIVATE");
                    doConfigVal(commonJson, "RSA_PUBLIC");
                    doConfigVal(commonJson, "SDK_UPDATE_CHECK_STRICT");
                    doConfigVal(commonJson, "BUOY_PRIVATEKEY");
                    doConfigVal(commonJson, "USER_ID");
                    doConfigVal(commonJson, "PACKET_ID");
                    doConfigVal(commonJson, "EXCHANGE_RATE");
                    doConfigVal(commonJson, "EXCHANGE_UNIT");
                    doConfigVal(commonJson, "CHANNEL_ID");
                    doConfigVal(commonJson, "SPLASH");
                    doConfigVal(commonJson, "SPLASH_TIME");
                    doConfigVal(commonJson, "SPLASH_COLOR");
                    doConfigVal(commonJson, "SPLASH_SECOND");
                    doConfigVal(commonJson, "DEBUG_MODE");
                    doConfigVal(commonJson, "DEBUG_LOG");
                    // Same APP_CHANNEL resolution as for the common data file, reached only while
                    // it is still empty.
                    if (TextUtils.isEmpty(getAppChannel())) {
                        String appChannel = ZipCommentUtil.getCommentAppchannel(myCtx);
                        if (!TextUtils.isEmpty(appChannel)) {
                            propTable.put("APP_CHANNEL", appChannel);
                        }else{
                            appChannel = readMetaInfAppChannel();
                            if  (TextUtils.isEmpty(appChannel)) {
                                doConfigVal(commonJson, "APP_CHANNEL", false);
                            }
                        }
                    }
                    doConfigVal(commonJson, "LAUNCHER_NAME");
                    doConfigVal(commonJson, "APPSFLYER_DEV_KEY");
                    doConfigVal(commonJson, "ADVERTISER_APPID");
                    doConfigVal(commonJson, "TIMELINE_KEY");
                    doConfigVal(commonJson, "PLATFORM_KEY");
                    doConfigVal(commonJson, "GAME_REGION");
                    doConfigVal(commonJson, "CN");
                    doConfigVal(commonJson, "AS");
                    doConfigVal(commonJson, "US");
                    doConfigVal(commonJson, "SA");
                    doConfigVal(commonJson, "GAME_ENGINE");
                    doConfigVal(commonJson, "CC_SHOW_FPS_SETTING");
                    doConfigVal(commonJson, "CC_DEFAULT_FPS");
                    doConfigVal(commonJson, "PAYTYPE");
                    doConfigVal(commonJson, "PAYCODE");
                    doConfigVal(commonJson, "MONTHTYPE");
                    doConfigVal(commonJson, "LIANYUN");
                    doConfigVal(commonJson, "SINGLE_CB", false);
                    doConfigVal(commonJson, "DK_APPID");
                    doConfigVal(commonJson, "DK_APP_KEY");
                    doConfigVal(commonJson, "SHARE_QQ_API");
                    doConfigVal(commonJson, "SHARE_WEIBO_API");
                    doConfigVal(commonJson, "SHARE_WEIXIN_API");
                    doConfigVal(commonJson, "SHARE_YIXIN_API");
                    doConfigVal(commonJson, "ENABLE_EXLOGIN_GUEST");
                    doConfigVal(commonJson, "ENABLE_EXLOGIN_WEIBO");
                    doConfigVal(commonJson, "ENABLE_EXLOGIN_MOBILE");
                    doConfigVal(commonJson, "ENABLE_EXLOGIN_GOOGLEPLUS");
                    doConfigVal(commonJson, "DATA_REPORT_MODE");
                    doConfigVal(commonJson, "GAME_NAME", false);
                    doConfigVal(commonJson, "RETRIEVE_USER");
                    doConfigVal(commonJson, "DOMAIN");

                    doConfigVal(commonJson, "QQ_APPID");
                    doConfigVal(commonJson, "QQ_APP_KEY");
                    doConfigVal(commonJson, "WX_APPID");
                    doConfigVal(commonJson, "WX_APP_KEY");
                    doConfigVal(commonJson, "WEIBO_SSO_APP_KEY");
                    doConfigVal(commonJson, "WEIBO_SSO_URL", false);

                    doConfigVal(commonJson, "OFFER_ID");
                    doConfigVal(commonJson, "VERIFY_MODE");
                    doConfigVal(commonJson, "REQUEST_UNISDK_SERVER");

                    doConfigVal(commonJson, "UNISDK_CREATEORDER_URL");
                    doConfigVal(commonJson, "UNISDK_QUERYORDER_URL");
                    doConfigVal(commonJson, "UNISDK_CONSUMEORDER_URL");
                    doConfigVal(commonJson, "LANGUAGE_CODE");
                    doConfigVal(commonJson, "COUNTRY_CODE");
                    doConfigVal(commonJson, "PURCHASE_REG_SERVER");
                    doConfigVal(commonJson, "SPLASH_TYPE");
                    doConfigVal(commonJson, "REQUEST_CMCC_PAYTYPE");
                    doConfigVal(commonJson, "DEFAULT_CMCC_PAYTYPE");
                    doConfigVal(commonJson, "GAME_VERSION");
                    doConfigVal(commonJson, "DERIVE_CHANNEL");
                    doConfigVal(commonJson, "CMCC_PAYTYPE_URL");

                    doConfigVal(commonJson, "UNISDK_LOG_STATUS");
                    doConfigVal(commonJson, "JF_LOG_KEY");
                    doConfigVal(commonJson, "JF_OPEN_LOG_URL");
                    doConfigVal(commonJson, "JF_PAY_LOG_URL");
                    doConfigVal(commonJson, "JF_CLIENT_LOG_URL");

                    doConfigVal(commonJson, "JF_OVERSEA_OPEN_LOG_URL");
                    doConfigVal(commonJson, "JF_OVERSEA_PAY_LOG_URL");
                    doConfigVal(commonJson, "JF_OVERSEA_CLIENT_LOG_URL");
                    doConfigVal(commonJson, "JF_GAMEID");
                    doConfigVal(commonJson, "XM_GAMEID");
                    doConfigVal(commonJson, "YY_GAMEID");

                    doConfigVal(commonJson, "HAS_PAY_CB");
                    doConfigVal(commonJson, "NEED_PLAY_GAME_SERVICE");

                    doConfigVal(commonJson, "UNISDK_SERVER_URL", false);
                    doConfigVal(commonJson, "ENABLE_UNISDK_GUEST_DISCONNECT");
                    doConfigVal(commonJson, "ENABLE_UNISDK_GUEST_UI");
                    doConfigVal(commonJson, "FLOATBTN_CLOSED");
                    doConfigVal(commonJson, "FLOAT_BTN_POS");
                    doConfigVal(commonJson, "UPDATE_CHECK_URL", false);
                    doConfigVal(commonJson, "UPDATE_DOWNLOAD_URL", false);
                    doConfigVal(commonJson, "UNISDK_SERVER_MODE");
                    doConfigVal(commonJson, "UNISDK_SERVER_EXTPARAM");
                    doConfigVal(commonJson, "UNISDK_EXT_INFO");
                    doConfigVal(commonJson, "CODE_SCANNER_PAY_URL");

                    doConfigVal(commonJson, "ENABLE_TV");
                    doConfigVal(commonJson, "EXTERNAL_OP_LIST");
                    doConfigVal(commonJson, "REMOVE_PERMISSION_LIST");
                    doConfigVal(commonJson, "UNISDK_JF_GAS3");
                    doConfigVal(commonJson, "UNISDK_JF_GAS3_WEB");
                    doConfigVal(commonJson, "UNISDK_JF_GAS3_URL");

                    doConfigVal(commonJson, "SKIN_TYPE");
                    doConfigVal(commonJson, "USR_NAME", false);
                    // Hook for subclasses to read channel-specific keys after the standard ones.
                    doSepcialConfigVal(commonJson);
                } catch (JSONException e) {
                    UniSdkUtils.i("UniSDK Base", getChannel() + "_data config parse to json error");
                }
            }
        }
        // From here on values are put straight into propTable and do replace existing ones.
        propTable.putAll(com.netease.ntunisdk.base.deeplink.DeepLinkConfig.getConfigProps());
        // Version properties are published on this instance and, when a manager instance exists,
        // on it as well.
        propTable.put("unisdk_sdk_version_base", SdkMgr.getBaseVersion());
        propTable.put("unisdk_sdk_version_common", SdkMgr.getBaseVersion());
        propTable.put("unisdk_sdk_version_" + getChannel(), getSDKVersion());
        if (SdkMgr.getInst() != null) {
            SdkMgr.getInst().setPropStr("unisdk_sdk_version_base", SdkMgr.getBaseVersion());
            SdkMgr.getInst().setPropStr("unisdk_sdk_version_common", SdkMgr.getBaseVersion());
            SdkMgr.getInst().setPropStr("unisdk_sdk_version_" + getChannel(), getSDKVersion());
        }
        // Final fallback: the distro id from the assets, else an empty string, so APP_CHANNEL is
        // never left unset once setCtx returns.
        if (TextUtils.isEmpty(getAppChannel())) {
          String distroId = readDistroId();
          if (distroId != null && !"".equals(distroId)){
              propTable.put("APP_CHANNEL", distroId);
          }else {
              propTable.put("APP_CHANNEL", "");
          }
        }
    }

    /**
     * Reads the distro config JSON asset line by line and returns its distro_id; a missing file,
     * bad JSON or a missing key yields null.
     */
    private String readDistroId() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(myCtx.getAssets().open("com.netease.apk_distro/config.json")));
            StringBuilder stringBuilder = new StringBuilder();
            String str;
            while ((str = reader.readLine()) != null){
                stringBuilder.append(str);
            }
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            return jsonObject.getString("distro_id");
        }catch (IOException | JSONException ignored){
        }
        return null;
    }

    /**
     * Start of the login timing window for detect types 38 and 8; set by anonymousLogin and
     * webLoginByCodeScannerDone.
     */
    long anonymousLoginTime;
    /**
     * End of that window, set by notifyLoginDone.
     */
    private long endTimeB;

    /**
     * Backing store for every property. Hashtable rejects null values, which is why setPropStr
     * removes the key for null.
     */
    private Hashtable<String, String> propTable = new Hashtable<String, String>();

    /**
     * 判断当前渠道在购买道具时是否需要用户选择运营商
     * 不需要则return false
     */
    final boolean needsCmccPayType() {
        // Logs each input of the decision below.
        UniSdkUtils.d("UniSDK Base", "hasFeature(ConstProp.REQUEST_CMCC_PAYTYPE)=" + hasFeature("REQUEST_CMCC_PAYTYPE"));
        UniSdkUtils.d("UniSDK Base", "getCCTypeByImsi()=" + this.getCCTypeByImsi());
        UniSdkUtils.d("UniSDK Base", "contain_mm=" + this.sdkInstMap.containsKey("mm_10086"));
        UniSdkUtils.d("UniSDK Base", "contain_g=" + this.sdkInstMap.containsKey("g_10086"));
        Boolean contain_mm = this.sdkInstMap.containsKey("mm_10086") || this.getChannel().equals("mm_10086");
        Boolean contain_g = this.sdkInstMap.containsKey("g_10086") || this.getChannel().equals("g_10086");
        // && binds tighter than ||, so the result is true when all three carrier conditions hold,
        // or, on its own, when this instance's channel is the last one named; that channel returns
        // true even without a SIM.
        return SdkMgr.getInst().hasFeature("REQUEST_CMCC_PAYTYPE") && this.getCCTypeByImsi().equals("CCTYPE_CMCC")
                && contain_mm && contain_g || this.getChannel().equals("9game");
    }

    /**
     * putAll replaces an existing child under the same channel key; a null map is ignored.
     */
    final void mergeSdkInstMap(Map<String, SdkBase> instMap) {
        if (instMap != null) {
            this.sdkInstMap.putAll(instMap);
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller affect fan-out and init.
     */
    public Map<String, SdkBase> getSdkInstMap() {
        return sdkInstMap;
    }

    public Map<String, SdkBase> getLoginSdkInstMap() {
        return loginSdkInstMap;
    }
    
    /**
     * Same as mergeSdkInstMap for login children.
     */
    final void mergeLoginSdkInstMap(Map<String, SdkBase> instMap) {
        if (instMap != null) {
            this.loginSdkInstMap.putAll(instMap);
        }
    }

    /**
     * A missing or empty UDID reads as "unknown".
     */
    @Override
    public String getUdid() {
        return this.getPropStr("UDID", "unknown");
    }

    /**
     * Prefers YY_GAMEID from the manager and falls back to JF_GAMEID; the result can still be
     * null.
     */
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
        // Validation is on by default.
        doConfigVal(jsonObject, tag, true);
    }

    /**
     * Copies one JSON key into the properties. Absent keys are skipped. A key is written only
     * while getPropStr(tag) is null, so even an empty string set earlier blocks it, e.g. JF_GAMEID
     * already "" stays "". On Android getString coerces numbers and booleans to text, so 1 is
     * stored as "1".
     */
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
            // APP_CHANNEL goes straight into propTable, skipping setPropStr's key mapping and
            // logging.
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
        // Scans the APK for the first entry whose name starts with META-INF/appchannel and returns
        // its first line, trimmed, also storing it as APP_CHANNEL. The first matching entry ends
        // the scan even when its size is zero or unknown (-1), and a read or open error returns
        // null.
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
                if (entryName.startsWith(metaInfAppChannel)) {
                    long length = entry.getSize();
                    UniSdkUtils.d("UniSDK Base", entryName + " size:" + length);
                    if (length > 0) {
                        in = new BufferedReader(new InputStreamReader(file.getInputStream(entry), "UTF-8"));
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

    /**
     * Login children get the listener too; the thread choice is kept in WEB_LOGIN_CALLER_THREAD,
     * which webLoginByCodeScannerDone reads.
     */
    public void setWebLoginByCodeScannerListener(OnLoginDoneListener listener, int callerthread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setWebLoginByCodeScannerListener(listener, callerthread);
        }
        loginDoneListener = listener;
        setPropInt("WEB_LOGIN_CALLER_THREAD", callerthread);
    }

    /**
     * Both child maps get it; ORDER_CALLER_THREAD is shared with setOrderListener, so the later
     * call picks the thread for both order listeners.
     */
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
        setPropInt("LOGIN_CALLER_THREAD", callerthread);
    }

    /**
     * The thread choice comes from CONTINUE_CALLER_THREAD; any value other than 2 calls the
     * listener on the current thread.
     */
    public void startupDone() {
        if (startupListener == null) {
            UniSdkUtils.e("UniSDK Base", "startupListener not set");
            return;
        }
        if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
            // 在GL线程回调
            Runnable r = new StartupDoneTask(this);
            runOnGLThread(r);
        } else {
            startupListener.startupDone();
        }
    }

    /**
     * Same routing as startupDone.
     */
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

    /**
     * The stored thread choice is read by leaveSdk.
     */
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
        // Default for channels without code-scanner login: reports result 0 at once, and result 0
        // also sets WEB_LOGIN_STATUS to "1".
        webLoginByCodeScannerDone(0);
    }

    @Override
    public void ntLogin() {
        UniSdkUtils.d("UniSDK Base", "ntLogin");

        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).flushPendingFuncCalls();
        }
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).flushPendingFuncCalls();
        }

        flushPendingFuncCalls();

        long calltime = Thread.currentThread().getId();
        Runnable r = new LoginTask(this, calltime);
        ((Activity) this.myCtx).runOnUiThread(r);
    }

    private String buildSauthQuery() {
        String jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        if (TextUtils.isEmpty(jfGameId)) {
            StrUtil.showAlertDialog((Activity) this.myCtx, "", "请在assets\\xxx_data中配置JF_GAMEID");
        }
        String sessionid = this.getPropStr("SESSION");
        String strSdkVersion = this.getSDKVersion(this.getChannel());
        StringBuilder sb = new StringBuilder();
        try {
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
            // aim_info is added only when JF_AIM_INFO is set.
            if (!TextUtils.isEmpty(this.getPropStr("JF_AIM_INFO"))) {
                sb.append("&aim_info=");
                sb.append(URLEncoder.encode(this.getPropStr("JF_AIM_INFO"), "UTF-8"));
            }
            // Channel extras from setJFSauth; their keys are not encoded.
            for (String key : cachedPropMap.keySet()) {
                sb.append("&" + key + "=" + URLEncoder.encode(cachedPropMap.get(key), "UTF-8"));
            }
            // The guest flag appears only when a guest is logged in; the JSON form always carries
            // it.
            if (hasGuestLogined()) {
                sb.append("&is_unisdk_guest=1");
            }
            // PRI_SAC and PRI_SP are the init-time copies of app channel and platform; missing
            // ones are sent empty.
            String priSac = getPropStr("PRI_SAC");
            String priSp = getPropStr("PRI_SP");
            sb.append("&source_app_channel=").append(TextUtils.isEmpty(priSac) ? "" : priSac)
                    .append("&source_platform=").append(TextUtils.isEmpty(priSp) ? "" : priSp);

        } catch (UnsupportedEncodingException e) {
            UniSdkUtils.d("UniSDK Base", "UnsupportedEncodingException" + e.getMessage());
        }
        // 内容含session，不输出到日志
        UniSdkUtils.d("UniSDK Base", "SAUTH_STR length:" + sb.length());
        return sb.toString();
    }

    /**
     * JSON counterpart of buildSauthQuery with raw values. JSONObject.put with a null value
     * removes the key, so an unset session or aim_info is left out, and the cached channel extras
     * are put last and can override any standard key.
     */
    private String getJFSauthJson() {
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
            json.put("sessionid", sessionid);
            json.put("sdk_version", strSdkVersion);
            // Always present, as 0 or 1, unlike in the query form.
            json.putOpt("is_unisdk_guest", hasGuestLogined() ? 1 : 0);
            json.put("aim_info", this.getPropStr("JF_AIM_INFO"));
            String priSac = this.getPropStr("PRI_SAC");
            String priSp = this.getPropStr("PRI_SP");
            json.put("source_app_channel", (TextUtils.isEmpty(priSac) ? "" : priSac));
            json.put("source_platform", (TextUtils.isEmpty(priSp) ? "" : priSp));
            for (String key : cachedPropMap.keySet()) {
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
        // Any result other than 1 clears the gas token, so no earlier token is appended to
        // SAUTH_STR or SAUTH_JSON.
        if (1 != unisdk_code) {
            setPropStr("UNISDK_JF_GAS_TOKEN", "");
        }
        // When UNISDK_JF_GET_SDKUID is 1, the result is 0, 13 or 130 and no usable UIN exists, the
        // sdkuid is fetched from GAS3 first and notifyLoginDone runs later from
        // ChannelUidResultCallback.
        if (1 == getPropInt("UNISDK_JF_GET_SDKUID", 0)
                && (unisdk_code == 0 || unisdk_code == 13 || unisdk_code == 130)) {
            String sdkuid = this.getPropStr("UIN");
            if ("0".equalsIgnoreCase(sdkuid) || TextUtils.isEmpty(sdkuid)) {

                String url = "";
                String gasUrl = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
                if (!TextUtils.isEmpty(gasUrl)) {
                    StringBuilder sb = new StringBuilder(gasUrl);
                    // Joins the path without doubling the slash: a base ending in "/gas" or
                    // "/gas/" both give ".../gas/get_sdkuid".
                    sb.append(gasUrl.endsWith("/") ? "get_sdkuid" : "/get_sdkuid");
                    url = sb.toString();
                }
                if (TextUtils.isEmpty(url)) {
                    UniSdkUtils.e("UniSDK Base", "get_sdkuid url empty");
                    // With no GAS3 URL the sdkuid cannot be fetched, which is reported as a failed
                    // lookup (10), as ChannelUidResultCallback does.
                    notifyLoginDone(10);
                    return;
                }

                // Stored first so the body can be read back through getPropStr, which adds step
                // and any gas_token to the JSON.
                this.setPropStr("SAUTH_JSON", getJFSauthJson());

                HTTPQueue.QueueItem reqItem = HTTPQueue.NewQueueItem();
                reqItem.method = "POST";
                reqItem.url = url;
                reqItem.bSync = true;
                reqItem.leftRetry = 0;
                String strBody = this.getPropStr("SAUTH_JSON");
                reqItem.setBody(strBody);
                reqItem.transParam = "UNISDK_JF_GET_SDKUID";
                reqItem.callback = new ChannelUidResultCallback(this, unisdk_code);

                // With JF_LOG_KEY set, the request carries a signature from
                // Crypto.hmacSHA256Signature over method, URL and body; without it the request is
                // sent unsigned.
                String strKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
                if (!TextUtils.isEmpty(strKey)) {
                    Map<String, String> headers = new HashMap<String, String>();
                    try {
                        headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(strKey, Crypto.getSignSrc(reqItem.method, url, strBody)));
                    } catch (Exception e) {
                        UniSdkUtils.d("UniSDK Base", "hmacSHA256Signature exception:" + e.getMessage());
                    }
                    reqItem.setHeaders(headers);
                } else {
                    UniSdkUtils.e("UniSDK Base", "JF_CLIENT_KEY empty");
                }
                HTTPQueue.getInstance("PAY").addItem(reqItem);
                // The listener is notified later, by the callback.
                return;
            }
        }

        notifyLoginDone(unisdk_code);
    }

    /**
     * Final step of login reporting: records the end time, uploads detect data for failures, and
     * refreshes the WEB_*, LOGIN_CHANNEL and SAUTH_* properties before the listener runs, so the
     * game can read them inside loginDone; a client log is written last.
     */
    void notifyLoginDone(int unisdk_code) {
        // 设置登录结束时间
        this.endTimeB = System.currentTimeMillis();

        // Code 13 uploads detect type 38 and every other non-zero code type 8; code 0 uploads
        // nothing here.
        if (unisdk_code != 0) {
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

        // Normal login mirrors UIN and SESSION into the WEB_ keys and marks the manager as not
        // logged in by scanning.
        this.setPropStr("WEB_UID", this.getPropStr("UIN"));
        this.setPropStr("WEB_SESSION", this.getPropStr("SESSION"));
        SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "0"); // 非扫码登录
        this.setPropStr("LOGIN_CHANNEL", this.getChannel()); // add LOGIN_CHANNEL for all channel
        this.setPropStr("SAUTH_STR", this.buildSauthQuery());
        this.setPropStr("SAUTH_JSON", this.getJFSauthJson());

        if (loginListener != null) {
            // 2 selects the GL thread; any other value calls the listener on the current thread.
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

        // The SAUTH_JSON read back includes step and gas_token; if it does not parse, the log is
        // still sent, without these extra fields.
        JSONObject extraJson = new JSONObject();
        try {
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
        // Restarts the login timing window for detect data, even when no listener is set.
        anonymousLoginTime = System.currentTimeMillis();
        if (this.loginDoneListener == null) {
            UniSdkUtils.e("UniSDK Base", "OnWebLoginDoneListener not set");
            return;
        }
        // WEB_LOGIN_STATUS becomes "1" only on result 0; other results leave it as it was.
        if (unisdk_code == 0) {
            SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "1"); // 扫码登录成功
        }
        // WEB_LOGIN_CALLER_THREAD 2 selects the GL thread; other values call the listener on the
        // current thread.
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

    /**
     * Entry point for a purchase. Empty user name, server id, uid, aid and ext info on the order
     * are filled from the current properties, a client log records the call, and the UI thread
     * then creates the order at the server, which leads on to checkOrder.
     */
    @Override
    public void ntCheckOrder(OrderInfo orderInfo) {
        if (TextUtils.isEmpty(orderInfo.getUserName()) && !TextUtils.isEmpty(getPropStr("USERINFO_UID"))) {
            orderInfo.setUserName(this.getPropStr("USERINFO_UID"));
        }
        if (TextUtils.isEmpty(orderInfo.getServerId()) && !TextUtils.isEmpty(getPropStr("USERINFO_HOSTID"))) {
            orderInfo.setServerId(this.getPropStr("USERINFO_HOSTID"));
        }
        if (TextUtils.isEmpty(orderInfo.getUid()) && !TextUtils.isEmpty(getPropStr("UIN"))) {
            orderInfo.setUid(this.getPropStr("UIN"));
        }
        // The aid is copied as the raw string here, whereas createOrder formats it from the int
        // value.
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
        saveClientLog(orderInfo, extraJson.toString());

        // true routes through server order creation rather than calling checkOrder directly.
        runOrderCheckOnUiThread(orderInfo, true);
    }

	/**
	 * Set at the start of checkOrderDone; detect types 9 and 39 report it minus startTimeC.
	 */
	private long checkOrderStartTime;

	// 中国移动通道，getChannelByImsiEx 在需要时直接返回该值
	String cmccChannel;

	/**
	 * 在UI线程中执行OrderCheck
	 */
	private void runOrderCheckOnUiThread(OrderInfo orderInfo, boolean check)
	{
		// The caller's thread id is taken before the hop to the UI thread.
		long id = Thread.currentThread().getId();
		((Activity)myCtx).runOnUiThread(new OrderCheckUiRunnable(id, orderInfo, check));
	}

	
	/**
	 * 在UI线程中Post订单
	 */
	final void postOrderOnUiThread(final OrderInfo orderInfo)
	{
		((Activity)myCtx).runOnUiThread(new OrderInfoUiRunnable(orderInfo));
	}

	/**
	 * Returned by getFloatBtnVisibleListener; FloatBtnVisibleRunnable reads the manager's listener
	 * instead.
	 */
	OnUniSdkFloatBtnVisibleListener floatBtnVisibleListener = null;

	@Override
	public OnUniSdkFloatBtnVisibleListener getFloatBtnVisibleListener() {
		return floatBtnVisibleListener;
	}

	/**
	 * The manager's channel is reported to the order servers as the login channel.
	 */
	static String getSdkMgrChannel()
	{
		return SdkMgr.getInst().getChannel();
	}

	/**
	 * Picks the pay channel for an order from its per-channel sdk pids, falling back to this
	 * instance's channel when there are no pids or no children. A pid's channel is taken when it
	 * is a loaded pay child and is not a carrier channel, or is the only carrier instance, or is
	 * valid for the SIM, or has HAS_3N 1. The first match in the pid map's iteration order wins.
	 */
	public String choosePayChannel(Map<String, String> sdkPids) {
		String defaultChannel = getChannel();
		UniSdkUtils.i("UniSDK Base", "defaultChannel: " + defaultChannel);
		if (sdkPids == null || sdkPids.size() == 0) {
			UniSdkUtils.i("UniSDK Base", "sdkPids is null, use  defaultPayChannel: " + defaultChannel);
			return defaultChannel;
		}
		if (sdkInstMap.isEmpty()) {
			UniSdkUtils.i("UniSDK Base", "sdkInstMap is empty, use  defaultPayChannel: " + defaultChannel);
			return defaultChannel;
		}

		// 统计已加载实例与登录渠道中的电信通道数量
		int telecomInstCnt = 0;
		// Counts carrier channels among the pay children plus this instance, e.g. two carrier
		// children and a non-carrier self give 2.
		for (String channel : sdkInstMap.keySet()) {
			if (isTelecomChannel(channel)) {
				telecomInstCnt++;
			}
		}
		if (isTelecomChannel(getChannel())) {
			telecomInstCnt++;
		}
		UniSdkUtils.i("UniSDK Base", "telecomInstCnt: " + telecomInstCnt);

		for (String channel : sdkPids.keySet()) {
			SdkBase sdkInst = sdkInstMap.get(channel);
			// Example: pids for two loaded carrier channels, count 2, and a SIM matching only the
			// second; the first fails every test, the second is valid for the SIM and is returned.
			if (sdkInst != null && (!isTelecomChannel(channel) || telecomInstCnt == 1 || isValidTelecomChannel(channel)
					|| sdkInst.getPropInt("HAS_3N", 0) == 1)) {
				UniSdkUtils.i("UniSDK Base", "choose payChannel: " + channel);
				return channel;
			}
		}
		UniSdkUtils.i("UniSDK Base", "sdkInstMap dont match, use  defaultPayChannel: " + defaultChannel);
		return defaultChannel;
	}

	@Override
	public String getChannelByImsi() {
		String ccType = getCCTypeByImsi();
		if (ccType.equals("CCTYPE_CMCC")) {
			return "mm_10086";
		}
		if (ccType.equals("CCTYPE_CUCC")) {
			return "wo_app";
		}
		if (ccType.equals("CCTYPE_CTCC")) {
			return "play_telecom";
		}
		return "CHANNEL_UNKNOW";
	}

	@Override
	public String getChannelByImsiEx() {
		String ccType = getCCTypeByImsi();
		if (ccType.equals("CCTYPE_CMCC")) {
			if (needsCmccPayType()) {
				return cmccChannel;
			}
			if (sdkInstMap.containsKey("mm_10086") || getChannel().equals("mm_10086")) {
				return "mm_10086";
			}
			if (sdkInstMap.containsKey("g_10086") || getChannel().equals("g_10086")) {
				return "g_10086";
			}
			return "mm_10086";
		}
		if (ccType.equals("CCTYPE_CUCC")) {
			return "wo_app";
		}
		if (ccType.equals("CCTYPE_CTCC")) {
			return "play_telecom";
		}
		return "CHANNEL_UNKNOW";
	}

	@Override
	public String getCCTypeByImsi() {
		String imsi = UniSdkUtils.getMobileIMSI(myCtx);
		if (imsi == null) {
			return "CCTYPE_UNKNOW";
		}
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return "CCTYPE_CMCC";
		}
		if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
			return "CCTYPE_CUCC";
		}
		if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
			return "CCTYPE_CTCC";
		}
		return "CCTYPE_UNKNOW";
	}

	@Override
	public void ntSetFloatBtnVisible(boolean visible) {
		Activity activity = (Activity) myCtx;
		if (activity == null) {
			UniSdkUtils.e("UniSDK Base", "ntSetFloatBtnVisible myCtx is null");
			return;
		}
		activity.runOnUiThread(new FloatBtnVisibleRunnable(visible));
	}
	
	/**
	 * Sequence suffix for ntVerifyOrder: pre-incremented and wrapped at 1000, giving 1, 2, …, 999,
	 * 0, 1, …, formatted as three digits.
	 */
	private static int initState = 0;
	/**
	 * Asks the consume-order server to settle the orders queryMpayResult recorded for the current
	 * role. It reads the role's created-order set, keeps the keys that still have a stored record,
	 * and posts them with the role's RSA-encrypted blob; each missing prerequisite (server key,
	 * role id, stored data, URL) logs and returns without a request.
	 */
	@Override
	public void ntVerifyOrder() {
		UniSdkUtils.i("UniSDK Base", "ntVerifyOrder");

		String strServerPublicKey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
		if (TextUtils.isEmpty(strServerPublicKey)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_SERVER_KEY is empty");
			return;
		}

		String current_uid = SdkMgr.getInst().getPropStr("USERINFO_UID");
		if (TextUtils.isEmpty(current_uid)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.USERINFO_UID is empty");
			return;
		}

		//取创建过的订单逻辑
		String strJson = getSharedPrefUniSDKServer().getString("OrdersCreated_" + current_uid, "");
		if (TextUtils.isEmpty(strJson)) {
			UniSdkUtils.w("UniSDK Base", "ntVerifyOrder, ORDERS_CREATED is empty for roleid:" + current_uid);
			return;
		}

		Map<String, Object> orders_created = new TreeMap<String, Object>();
		try {
			// A stored value that does not decode or parse aborts the whole verification.
			strJson = new String(Base64.decode(strJson, Base64.DEFAULT), "UTF-8");
			orders_created = StrUtil.jsonToMapSet(strJson);

		} catch (Exception e) {
			UniSdkUtils.e("UniSDK Base", "ntVerifyOrder, jsonToMapSet error:" + e + ", strJson=" + strJson);
			e.printStackTrace();
			return;
		}
		UniSdkUtils.d("UniSDK Base", "ntVerifyOrder, orders_created=" + orders_created);

		//需要充值的订单逻辑
		Map<String, Object> orders_buy = new TreeMap<String, Object>();
		for (Map.Entry<String, Object> entry : orders_created.entrySet())
		{
			String sn = entry.getKey();
			// Each key is "roleid,sn"; the preference under that same key holds the encrypted
			// record written by queryMpayResult, and an empty value means nothing to settle.
			String billno = getSharedPrefUniSDKServer().getString(sn, "");
			if (!TextUtils.isEmpty(billno))
			{
				orders_buy.put(sn, billno);
			}
		}

		if (orders_buy.size() == 0) {
			UniSdkUtils.w("UniSDK Base", "ntVerifyOrder, no order to consume for roleid:" + current_uid);
			return;
		}

		// orderinfo maps each "roleid,sn" key to its encrypted record.
		String ordersJson = StrUtil.mapToJson(orders_buy).toString();
		
		//当前uid下的限额订单信息
		strJson = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + current_uid, "");
		if (TextUtils.isEmpty(strJson)) {
			UniSdkUtils.e("UniSDK Base", "ntVerifyOrder, ORDERS_ENCRYPTED is empty for roleid:" + current_uid);
			return;
		}

		String QUERYORDER_URL = SdkMgr.getInst().getPropStr("UNISDK_CONSUMEORDER_URL");
		if (TextUtils.isEmpty(QUERYORDER_URL)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_CONSUMEORDER_URL is empty");
			return;
		}

		Map<String, String> bodyPairs = new TreeMap<String, String>();
		if (++initState >= 1000) {
			initState = 0;
		}
		// privateparam is the current millisecond time plus the suffix, e.g. <millis>_007, so two
		// requests in the same millisecond still differ.
		String now = String.valueOf(System.currentTimeMillis());
		now += "_" + String.format("%03d", initState);

		bodyPairs.put("roleid", current_uid);
		bodyPairs.put("orderinfo", ordersJson);
		bodyPairs.put("encrypted", strJson);
		bodyPairs.put("privateparam", now);

		HTTPQueue.QueueItem queueItem = HTTPQueue.NewQueueItem();
		queueItem.method = "POST";
		queueItem.url = QUERYORDER_URL;
		queueItem.bSync = true;
		queueItem.setBody(bodyPairs);
		queueItem.keyRSA = strServerPublicKey;
		// No retry: VerifyOrderCallback hands the consumed orders to the game from the one reply.
		queueItem.leftRetry = 0;

		// The same privateparam value is passed as transParam, which gives VerifyOrderCallback's
		// request a label matching its body.
		queueItem.transParam = now;
		queueItem.callback = new VerifyOrderCallback(this);

		HTTPQueue.getInstance("PAY").addItem(queueItem);
	}

	
	/**
	 * 供各渠道调用，以响应模式处理checkOrder
	 */
	public void checkOrderDone(final OrderInfo orderInfo) {

		// The timestamp is taken first for the pay detect duration, and the client log is written
		// even when no order listener is set.
		checkOrderStartTime = System.currentTimeMillis();

		JSONObject extraJson = new JSONObject();
		try {
			extraJson.putOpt("step", "checkOrderDone_call");
		} catch (JSONException e) {
			UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
		}

		saveClientLog(orderInfo, extraJson.toString());
		
		// Without orderListener nothing further happens: no detect upload, no server query, and
		// orderCheckListener is not called either.
		if (orderListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnOrderCheckListener not set");
			return;
		}

		int status = orderInfo.getOrderStatus();
		// Statuses 1, 2 and 10 upload detect type 39 and send the pay log; every other status
		// uploads type 9 with the error reason.
		if (2 == status || 1 == status || 10 == status) {
			uploadDetectData(getDetectData(39, status, orderInfo.getOrderErrReason()));
			saveLogToJFOnPay(orderInfo);
		} else {
			uploadDetectData(getDetectData(9, status, orderInfo.getOrderErrReason()));
		}

		// && binds tighter than ||: GAS3 mode is used when UNISDK_JF_GAS3 is on, or when the order
		// is a web payment and UNISDK_JF_GAS3_WEB is on; that query goes through the manager
		// instance.
		if(SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3") ||
				orderInfo.isWebPayment() && SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB")) {
			new JfGas((SdkBase) SdkMgr.getInst()).queryOrder(orderInfo);
		} else {
			// Otherwise the order server is queried only for web payments or when
			// REQUEST_UNISDK_SERVER is on.
			if (orderInfo.isWebPayment() || SdkMgr.getInst().hasFeature("REQUEST_UNISDK_SERVER")) {
				queryMpayResult(orderInfo);
			}
		}

		// The code-scanner listener is told first; with thread 2 both tasks enter the GL queue in
		// this same order.
		if (orderCheckListener != null) {
			if(getPropInt("ORDER_CALLER_THREAD", 1)== 2) {
				runOnGLThread(new OrderCheckDoneTask(SdkBase.this, orderInfo));
			} else {
				orderCheckListener.orderCheckDone(orderInfo);
			}
		}

		if(getPropInt("ORDER_CALLER_THREAD", 1)== 2){
			runOnGLThread(new OrderListenerCheckDoneTask(SdkBase.this, orderInfo));
			return;
		}

		// Any value other than 2 calls orderListener on the current thread.
		orderListener.orderCheckDone(orderInfo);
	}
	
	/**
	 * 将订单信息存入SharedPreferences，并从服务端查询订单
	 */
	private void queryMpayResult(OrderInfo orderInfo) {
    	// Queries the order server about one order and, in server mode 1, also records it locally
    	// so ntVerifyOrder can settle it later. A null order, an empty order id or a missing query
    	// URL returns without a request.
    	if (orderInfo == null) 
    	{
    		return;
    	}

    	String sn = orderInfo.getOrderId();
		UniSdkUtils.i("UniSDK Base", "queryMpayResult, sn=" + sn);
    	if (TextUtils.isEmpty(sn))
    	{
    		return;
    	}
    	
    	String QUERYORDER_URL = SdkMgr.getInst().getPropStr("UNISDK_QUERYORDER_URL");
    	if (TextUtils.isEmpty(QUERYORDER_URL))
    	{
			UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_QUERYORDER_URL is empty");
    		return;
    	}
    	
    	String strServerPublicKey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");

    	String pid = orderInfo.getProductId();
    	// The pay channel is worked out by the manager from the product id.
    	String paychannel = SdkMgr.getInst().getPayChannelByPid(pid);
		
		Map<String, String> bodyPairs = new TreeMap<String, String>();

		// uid fallback as in createOrder, except that GAS3_UID is read from this instance.
		String uin = SdkMgr.getInst().getPropStr("UIN");
		if (TextUtils.isEmpty(uin) || "0".equals(uin))
		{
			uin = getPropStr("GAS3_UID");
		}
		String roleid = SdkMgr.getInst().getPropStr("USERINFO_UID");
		// QR-code parameters replace uid and role id; absent keys become "" because optString is
		// used.
		String qrCodeParams = orderInfo.getQrCodeParams();
		if (!TextUtils.isEmpty(qrCodeParams)) {// 扫码后UIN、rolename会修改
			UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);
			try {

				JSONObject jObj = new JSONObject(qrCodeParams);

				uin = jObj.optString("UIN");

				roleid = jObj.optString("USERINFO_UID");

			} catch (JSONException e) {
				e.printStackTrace();
                UniSdkUtils.d("UniSDK Base", "数据qrCodeParams json解析错误");
			}
			
		}
		// Values already on the order win, and empty ones are filled so the order carries what is
		// sent.
		if (TextUtils.isEmpty(orderInfo.getUid())) {
			orderInfo.setUid(uin);
		} else {
			uin = orderInfo.getUid();
		}
		if(TextUtils.isEmpty(orderInfo.getUserName())){
			orderInfo.setUserName(roleid);
		} else {
			roleid = orderInfo.getUserName();
		}
		
		bodyPairs.put("uid", uin);
		bodyPairs.put("loginchannel", getSdkMgrChannel());
		bodyPairs.put("paychannel", paychannel);
		bodyPairs.put("platform", SdkMgr.getInst().getPlatform());
		bodyPairs.put("sn", sn);
		bodyPairs.put("state", ""+orderInfo.getOrderStatus());
		bodyPairs.put("roleid", roleid);
		// Seconds; the same value goes into the encrypted record below.
		long now = System.currentTimeMillis() / 1000L;
		bodyPairs.put("timestamp", "" + now);
		// For pay channels whose name contains the tested substring, the purchase data from
		// getOrderEtc is sent Base64-encoded together with the order signature.
		if(paychannel.contains("google_play")){
			bodyPairs.put("receipt", Base64.encodeToString(orderInfo.getOrderEtc().getBytes(), Base64.DEFAULT));
			bodyPairs.put("sign", orderInfo.getSignature());
		}

		// Extra fields are merged as in createOrder; the default getJfQueryOrderlMap returns null,
		// so the first non-null child map usually becomes the accumulator.
		Map<String, String> jfBodyPairs = getJfQueryOrderlMap(orderInfo);

		for(String channel: sdkInstMap.keySet()) {
			Map<String, String> map = sdkInstMap.get(channel).getJfQueryOrderlMap(orderInfo);
			if(jfBodyPairs != null) {
				if(map != null) {
					jfBodyPairs.putAll(map);
				}
			} else {
				jfBodyPairs = map;
			}
		}

		// Merged fields are written last and override standard fields of the same name.
		if (jfBodyPairs != null && !jfBodyPairs.isEmpty()) {
			Set<String> keys = jfBodyPairs.keySet();
			for (String key : keys) {
				bodyPairs.put(key, jfBodyPairs.get(key));
			}
		}

		// Server mode 1 needs the server key; without it the method returns before any request.
		int sdkmode = SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE", 0);
		if (1 == sdkmode)
		{
			if (TextUtils.isEmpty(strServerPublicKey))
			{
				UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_SERVER_KEY is empty");
				return;
			}

			bodyPairs.put("sdkmode", ""+sdkmode);

			// A fresh key from Crypto.genAESKey for each order, sent in the body as sdkkey and
			// used to encrypt the local record.
			String SdkKey = Crypto.genAESKey();
			bodyPairs.put("sdkkey", SdkKey);
			
			// Key format "roleid,sn", e.g. role r1 and order SN9 give "r1,SN9"; the same key names
			// the entry in the created set, in the RSA blob and in the preferences.
			String keyRoleSn = roleid + "," + sn;
			
			//记录到OrdersCreated里，供下次上报
			String strJson = getSharedPrefUniSDKServer().getString("OrdersCreated_" + roleid, "");
			Map<String, Object> orders_created = new TreeMap<String, Object>();
			try {
				strJson = new String(Base64.decode(strJson, Base64.DEFAULT), "UTF-8");
				orders_created = StrUtil.jsonToMapSet(strJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The value is empty; the set only records which keys exist.
			orders_created.put(keyRoleSn, "");
			
			String OrdersCreated = StrUtil.mapToJson(orders_created).toString();
			UniSdkUtils.d("UniSDK Base", "orders_created=" + OrdersCreated);
			
			// Stored Base64-encoded, the form ntVerifyOrder decodes.
			String str_OrdersCreated = Base64.encodeToString(OrdersCreated.getBytes(), Base64.DEFAULT);
			
			//当前uid下的限额订单信息
			String ordersEncrypted = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + roleid, "");
			Map<String, Object> cgos = new TreeMap<String, Object>();
			if (!TextUtils.isEmpty(ordersEncrypted))
			{
				cgos.put("encrypted", ordersEncrypted);  //取出已保存的额度信息
			}
			cgos.put(keyRoleSn, SdkKey);  //本次上报的sn
			
			String jsonCgo = StrUtil.mapToJson(cgos).toString();
			//计算出限额信息的密文
			String str_jsonCgo;
			// An encryption failure aborts before anything is saved and before the request is
			// queued.
			try {
				str_jsonCgo = Crypto.rsaEncrypt(jsonCgo, strServerPublicKey);
			} catch (Exception e1) {
				UniSdkUtils.e("UniSDK Base", "queryMpayResult rsaEncrypt error:" + e1);
				e1.printStackTrace();
				return;
			}
			
			
			//限额订单
			Map<String, Object> cgos_sn = new TreeMap<String, Object>();
			cgos_sn.put("roleid", roleid);
			cgos_sn.put("sn", sn);
			cgos_sn.put("timestamp", now);
			String json_cgo_sn = StrUtil.mapToJson(cgos_sn).toString();

			String str_AESjson_cgo_sn;
			try {
				str_AESjson_cgo_sn = Base64.encodeToString(Crypto.aesEncrypt(json_cgo_sn.getBytes("UTF-8") , SdkKey), Base64.DEFAULT);
			} catch (Exception e)
			{
				e.printStackTrace();
				UniSdkUtils.e("UniSDK Base", "queryMpayResult, aesEncrypt error:" + e);
				return;
			}
			
			// The three values are written in one editor and commit applies them together before
			// returning.
			SharedPreferences.Editor edit = getSharedPrefUniSDKServer().edit();
			edit.putString("OrdersCreated_" + roleid, str_OrdersCreated);
			edit.putString("OrdersEncrypted_" + roleid, str_jsonCgo);
			edit.putString(keyRoleSn, str_AESjson_cgo_sn);  //key值包括roleid和sn
			edit.commit();
		}
		
		UniSdkUtils.d("UniSDK Base", String.format("/queryorder url=%s, bodyPairs=%s", QUERYORDER_URL, bodyPairs));
		
        // Sent on the "PAY" queue with up to 50 retries; checkResend is called before the new item
        // is added.
        HTTPQueue.QueueItem queueItem = HTTPQueue.NewQueueItem();
		queueItem.method = "POST";
    	queueItem.url = QUERYORDER_URL;
    	queueItem.bSync = true;
    	queueItem.leftRetry = 50;
    	queueItem.setBody(bodyPairs);
    	queueItem.keyRSA = strServerPublicKey;
    	queueItem.transParam = "UNISDK_QUERYORDER_URL";
        queueItem.callback = new QueryOrderCallback(this);
        HTTPQueue.getInstance("PAY").checkResend();
        HTTPQueue.getInstance("PAY").addItem(queueItem);
	}
	
	/**
	 * 游戏主动登出
	 */
	@Override
	public void ntLogout() {
		((Activity)myCtx).runOnUiThread(new LogoutTask(SdkBase.this));
	}

	/**
	 * The gas token is cleared even when no logout listener is set.
	 */
	public void logoutDone(int errCode) {
		setPropStr("UNISDK_JF_GAS_TOKEN", "");
		if (logoutListener != null) {
			if(getPropInt("LOGOUT_CALLER_THREAD", 1)== 2) {
				runOnGLThread(new LogoutDoneTask(SdkBase.this, errCode));
			} else {
				logoutListener.logoutDone(errCode);
			}
		} else {
			UniSdkUtils.e("UniSDK Base", "OnLogoutDoneListener not set");
		}
	}
	
	/**
	 * Unlike most done methods, a value other than 2 posts the listener call to the UI thread
	 * instead of calling it directly.
	 */
	public void onReceivedNotificationDone() {
		UniSdkUtils.d("UniSDK Base", "onReceivedNotificationDone");
		if (receiveMsgListener == null) {
			UniSdkUtils.d("UniSDK Base", "receiveMsgListener null");
			return;
		}
		if(getPropInt("CONTINUE_CALLER_THREAD", 1)== 2) {
			runOnGLThread(new NotificationTask(SdkBase.this));
		} else {
			((Activity)myCtx).runOnUiThread(new NotificationUiTask());
		}
	}

	/**
	 * Same routing as onReceivedNotificationDone, with the role and server ids captured for the
	 * task.
	 */
	public void onEnterGameDone(String roleId, String serverId) {
		UniSdkUtils.d("UniSDK Base", "onEnterGameDone");
		if (receiveMsgListener == null) {
			UniSdkUtils.e("UniSDK Base", "receiveMsgListener null");
			return;
		}
		if(getPropInt("CONTINUE_CALLER_THREAD", 1)== 2) {
			runOnGLThread(new EnterGameTask(SdkBase.this, roleId, serverId));
		} else {
			((Activity)myCtx).runOnUiThread(new EnterGameUiTask(roleId, serverId));
		}
	}
	
	/**
	 * 2 selects the GL thread; other values call continueGame on the current thread.
	 */
	public void continueDone() {
		if (continueListener == null) {
			UniSdkUtils.e("UniSDK Base", "continueListener not set");
			return;
		}
		if(getPropInt("CONTINUE_CALLER_THREAD", 1)== 2) {
			runOnGLThread(new ContinueGameTask(SdkBase.this));
		} else {
			continueListener.continueGame();
		}
	}
	
	/**
	 * EXIT_CALLER_THREAD 2 selects the GL thread; other values call exitApp on the current thread.
	 */
	public void exitDone() {
		if (exitListener == null) {
			UniSdkUtils.e("UniSDK Base", "exitViewListener not set");
			return;
		}
		if(getPropInt("EXIT_CALLER_THREAD", 1)== 2) {
			runOnGLThread(new ExitAppTask(SdkBase.this));
		} else {
			exitListener.exitApp();
		}
	}
	
	/**
	 * Same routing as exitDone.
	 */
	public void openExitViewFailed() {
		if (exitListener == null) {
			UniSdkUtils.e("UniSDK Base", "exitViewListener not set");
			return;
		}
		if(getPropInt("EXIT_CALLER_THREAD", 1)== 2) {
			runOnGLThread(new ExitViewFailedTask(SdkBase.this));
		} else {
			exitListener.onOpenExitViewFailed();
		}
	}
	
	/**
	 * 2 selects the GL thread; other values call leaveSdk on the current thread.
	 */
	public void leaveSdk(int errCode) {
		if (leaveSdkListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnLeaveSdkListener not set");
			return;
		}
		if(getPropInt("LEAVE_SDK_CALLER_THREAD", 1)== 2) {
			runOnGLThread(new LeaveSdkGlRunnable(errCode));
		} else {
			UniSdkUtils.i("UniSDK Base", "leave sdk : current thread:" + Thread.currentThread().getId());
			leaveSdkListener.leaveSdk(errCode);
		}
	}
	
	/**
	 * Closes both HTTP queues, exits each pay child and resets this instance; children in
	 * loginSdkInstMap are not called here.
	 */
	@Override
	public void exit() {
		HTTPQueue.getInstance("UniSDK").close();
		HTTPQueue.getInstance("PAY").close();
		for (String channel : sdkInstMap.keySet()) {
			SdkBase sdkInst = sdkInstMap.get(channel);
			sdkInst.exit();
		}
		resetFields();
	}

	/**
	 * Reads leaveSdkListener when it runs, not when it is posted.
	 */
	private class LeaveSdkGlRunnable implements Runnable {

		private final int errCode;
		public LeaveSdkGlRunnable(int errCode) {
			this.errCode = errCode;
		}

		@Override
		public void run() {
			UniSdkUtils.i("UniSDK Base", "leave sdk : current thread:" + Thread.currentThread().getId());
			leaveSdkListener.leaveSdk(errCode);
		}
	}

	/**
	 * Delivers onEnterGame on the UI thread with the captured role and server ids.
	 */
	private class EnterGameUiTask implements Runnable {
		private String roleId;
		private String serverId;

		EnterGameUiTask(String roleId, String serverId) {
			this.roleId = roleId;
			this.serverId = serverId;
		}

		@Override
		public void run() {
			receiveMsgListener.onEnterGame(roleId, serverId);
		}
	}

	/**
	 * Reads receiveMsgListener when it runs on the UI thread.
	 */
	private class NotificationUiTask implements Runnable {
		@Override
		public void run() {
			receiveMsgListener.onReceivedNotification();
		}
	}

	/**
	 * With checkResend true the order is first created at the server, through JfGas in GAS3 mode
	 * or createOrder otherwise, and checkOrder follows only after that; with false checkOrder runs
	 * directly. ntCheckOrder passes true.
	 */
	private class OrderCheckUiRunnable implements Runnable {
		private final long threadId;
		private final OrderInfo mOrderInfo;
		private final boolean mCheckResend;

		public OrderCheckUiRunnable(long threadId, OrderInfo orderInfo,
									boolean checkResend) {
			this.threadId = threadId;
			this.mOrderInfo = orderInfo;
			this.mCheckResend = checkResend;
		}

		@Override
		public void run() {
			if(mCheckResend) {
				// The order is created at the order server first; onOrderCreated then checks it.
				if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")) {
					new JfGas(SdkBase.this).createOrder(mOrderInfo, null);
				} else {
					createOrder(SdkBase.this, mOrderInfo);
				}
				return;
			}
			SdkBase.this.checkOrder(mOrderInfo);
		}
	}

	/**
	 * Runs onPay, which by default calls checkOrder, on the UI thread.
	 */
	private class OrderInfoUiRunnable implements Runnable {
		private final OrderInfo mOrderInfo;

		public OrderInfoUiRunnable(OrderInfo orderInfo) {
			mOrderInfo = orderInfo;
		}

		@Override
		public void run() {
			SdkBase.this.onPay(mOrderInfo);
		}
	}

	/**
	 * Forwards to the manager's float-button listener; a null context or listener drops the call.
	 */
	private class FloatBtnVisibleRunnable implements Runnable {
		private final boolean floatVisible;

		public FloatBtnVisibleRunnable(boolean visible) {
			this.floatVisible = visible;
		}

		@Override
		public void run() {
			if (myCtx == null)
			{
				return;
			}
			
			OnUniSdkFloatBtnVisibleListener uniSdkFloatBtnVisibleListener =
					SdkMgr.getInst().getFloatBtnVisibleListener();
			
			if (uniSdkFloatBtnVisibleListener == null) {
				UniSdkUtils.e("UniSDK Base", "[ntSetFloatBtnVisible] uniSdkFloatBtnVisibleListener is null, ignore interface call");
			} else {
				uniSdkFloatBtnVisibleListener.onSetFloatBtnVisible(floatVisible);
			}
		}
	}

	/**
	 * Guests are refused through guestNotAllowCallback first; without FEATURE_HAS_SWITCH_ACCOUNT
	 * the call does nothing.
	 */
	@Override
	public void ntSwitchAccount() {
		if (rejectIfGuestLogined("ntSwitchAccount")) {
			return;
		}
		if (hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
			((Activity)myCtx).runOnUiThread(new SwitchAccountTask(this));
		}
	}

	/**
	 * Guests are refused first; without FEATURE_HAS_MANAGER the call does nothing.
	 */
	@Override
	public void ntOpenManager() {
		if (rejectIfGuestLogined("ntOpenManager")) {
			return;
		}
		if (hasFeature("FEATURE_HAS_MANAGER")) {
			((Activity)myCtx).runOnUiThread(new OpenManagerTask(this));
		}
	}

	/**
	 * Feature-gated only; guests are not refused here.
	 */
	@Override
	public void ntOpenNearby() {
		if (hasFeature("FEATURE_HAS_NEARBY")) {
			((Activity)myCtx).runOnUiThread(new OpenNearbyTask(this));
		}
	}

	/**
	 * Only a missing DEVICE_ID becomes "unknown_device"; an empty one is returned as is.
	 */
	public String getDeviceId(){
		String deviceId = getPropStr("DEVICE_ID");
		if(deviceId == null){
			deviceId = "unknown_device";
		}
		return deviceId;
	}
	
	/**
	 * Does nothing without FEATURE_EXIT_VIEW.
	 */
	@Override
	public void ntOpenExitView() {
		if (hasFeature("FEATURE_EXIT_VIEW")) {
			((Activity) myCtx).runOnUiThread(new OpenExitViewTask(this));
		}
	}

	/**
	 * Does nothing without FEATURE_HAS_PAUSE_VIEW.
	 */
	@Override
	public void ntOpenPauseView(){
		if (hasFeature("FEATURE_HAS_PAUSE_VIEW")) {
			((Activity) myCtx).runOnUiThread(new OpenPauseViewTask(this));
		}
	}
	/**
	 * Cleared by resetFields.
	 */
	private Hashtable<String, String> cachedPropTable = new Hashtable<String, String>();
	
	/**
	 * Returns this instance to its pre-init state so ntInit can run again: listeners and the GL
	 * view are dropped, buffered GL tasks and every property are cleared, and each pay child is
	 * reset in turn and then removed. Properties come back only when setCtx is called again.
	 */
	protected void resetFields(){
		hasInit = false;
		glTaskPending = false;
		uiThreadId = 0;
		
		myCtx = null;

		loginListener = null;
		orderListener = null;
		logoutListener = null;
		leaveSdkListener = null;
		continueListener = null;
		exitListener = null;
		controllerListener = null;
		queryFriendListener = null;
		querySkuDetailsListener = null;
		shareListener = null;
		pushListener = null;
		queryRankListener = null;
		questListener = null;
		verifyListener = null;
		extendFuncListener = null;
		
		glSurfaceView = null;
		
		if(runnableQueue != null){
			runnableQueue.clear();
		}
		if(propTable != null){
			propTable.clear();
		}
		if(cachedPropTable != null){
			cachedPropTable.clear();
		}
		if(extraParams != null){
			extraParams.clear();
		}
		if(sdkInstMap != null){
			for(String key : sdkInstMap.keySet()){
				SdkBase sdk = sdkInstMap.get(key);
				sdk.resetFields();
			}
			sdkInstMap.clear();
		}
	}

	// Maps alias and legacy property keys to the names stored in the property table
	private static String normalizeKey(String key) {
		// Exact matches are tried first, some rules ignore case, MODE_HAS_CC_RECORD is handled
		// before the generic MODE_ rule, and null passes through unchanged.
		if ("UID".equals(key)) {
			key = "UIN";
		} else if ("FULL_UID".equals(key)) {
			key = "FULL_UIN";
		} else if ("USERINFO_REGION_ID".equals(key)) {
			key = "region_id";
		} else if ("USERINFO_REGION_NAME".equals(key)) {
			key = "region_name";
		} else if ("CURRENCY".equals(key)) {
			key = "currency";
		} else if ("RATE".equals(key)) {
			key = "rate";
		} else if ("APP_DATA".equals(key)) {
			key = "app_data";
		} else if ("JF_OVERSEA_FF_LOG_URL".equalsIgnoreCase(key)){
			key = "JF_OVERSEA_PAY_LOG_URL";
		} else if ("JF_FF_LOG_URL".equalsIgnoreCase(key)){
			key = "JF_PAY_LOG_URL";
		} else if ("HAS_FF_CB".equalsIgnoreCase(key)){
			key = "HAS_PAY_CB";
		} else if ("FF_CB_URL".equalsIgnoreCase(key)){
			key = "PAY_CB_URL";
		} else if ("JF_CLIENT_KEY".equalsIgnoreCase(key)){
			key = "JF_LOG_KEY";
		} else if ("X_LBS_TOKEN".equals(key)) {
			key = "X-LBS-TOKEN";
		} else if ("MODE_HAS_CC_RECORD".equals(key)) {
			key = "FEATURE_HAS_CCRECORD";
		} else if (key != null && key.startsWith("MODE_")) {
			key = key.replace("MODE_", "FEATURE_");
		} else if (key != null && key.startsWith("NT_")) {
			key = key.substring(3);
		}
		return key;
	}
	
	/**
	 * Some keys are computed on each read instead of stored. The key must not be null, because it
	 * is dereferenced right after normalisation.
	 */
	@Override
	public String getPropStr(String key) {
		key = normalizeKey(key);
		// FULL_UIN is built from UIN, platform and channel plus a fixed suffix whenever UIN is
		// set; a stored FULL_UIN is returned only when UIN is absent.
		if(key.equals("FULL_UIN") && propTable.containsKey("UIN")){
			return (String) propTable.get("UIN") + "@" + getPlatform() + "." + getChannel() + ".accounts.example";
		}else if(key.startsWith("SDC_LOG")){
			if("SDC_LOG_DEVICE_WIDTH".equals(key)){
				return Integer.toString(UniSdkUtils.getDisplayPixels(myCtx)[0]);
			}else if("SDC_LOG_DEVICE_HEIGHT".equals(key)){
				return Integer.toString(UniSdkUtils.getDisplayPixels(myCtx)[1]);
			}else if("SDC_LOG_OS_NAME".equals(key)){
				return "android";
			}else if("SDC_LOG_OS_VER".equals(key)){
				return UniSdkUtils.getMobileVersion();
			}else if("SDC_LOG_MAC_ADDR".equals(key)){
				return UniSdkUtils.getMacAddress(myCtx);
			}else if("SDC_LOG_DEVICE_MODEL".equals(key)){
				return UniSdkUtils.getMobileModel2();
			}else if("SDC_LOG_UDID".equals(key)){
				return getUdid();
			}else if("SDC_LOG_APP_CHANNEL".equals(key)){
				return getAppChannel();
			}else if("SDC_LOG_APP_NETWORK".equals(key)){
				return NetConnectivity.getNetworkType(myCtx);
			}else if("SDC_LOG_APP_ISP".equals(key)){
				return UniSdkUtils.getMobileIMSI(myCtx);
			}else if("SDC_LOG_APP_VER".equals(key)){
				return UniSdkUtils.getAppVersionName(myCtx);
			}else{
				return "";
			}
		}else if("SAUTH_STR".equals(key) && propTable.containsKey(key)){
			String orgSauthStr = propTable.get(key) + "&step=" + UniSdkUtils.getStep(myCtx);

			if (propTable.containsKey("UNISDK_JF_GAS_TOKEN")) {
				String gasToken = propTable.get("UNISDK_JF_GAS_TOKEN");
				if (!TextUtils.isEmpty(gasToken)) {
					try {
						gasToken = URLEncoder.encode(gasToken, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						UniSdkUtils.d("UniSDK Base", "UnsupportedEncodingException" + e.getMessage());
					}
					orgSauthStr += "&gas_token=" + gasToken;
				}
			}

			return orgSauthStr;
		}else if("SAUTH_JSON".equals(key) && propTable.containsKey(key)){
			String[] keys;
			String[] values;
			String gasToken = propTable.get("UNISDK_JF_GAS_TOKEN");
			if (!TextUtils.isEmpty(gasToken)) {
				keys = new String[]{"step", "gas_token"};
				values = new String[]{UniSdkUtils.getStep(myCtx), gasToken};
			}else{
				keys = new String[]{"step"};
				values = new String[]{UniSdkUtils.getStep(myCtx)};
			}
			return StrUtil.getAppendedJsonStr(propTable.get(key), keys, values);
		}else if("DCTOOL_DEVICEINFO".equals(key)){
			JSONObject json = new JSONObject();
			String network_type = UniSdkUtils.ntGetNetworktype(myCtx);
			String[] mem_info = UniSdkUtils.getRamMemory(myCtx);
			String cpu_model = UniSdkUtils.ntGetCpuName();
			String cpu_clockspeed = UniSdkUtils.getCurCpuFreq();
			String device_id = UniSdkUtils.getDeviceUDID(myCtx);
			try {
				json.put("network_type", network_type);
				json.put("mem_total", mem_info[0]);
				json.put("mem_idle", mem_info[1]);
				json.put("cpu_model", cpu_model);
				json.put("cpu_clockspeed", cpu_clockspeed);
				json.put("device_id", device_id);
				json.put("mobile_type", UniSdkUtils.getMobildBrand() + " " + UniSdkUtils.getMobileModel());
				json.put("os", "Android");
				json.put("os_version", UniSdkUtils.getMobileVersion());
				json.put("transid", UniSdkUtils.getTransid(myCtx));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UniSdkUtils.i("UniSDK Base", "SdkBase [getPropStr] json=" + json.toString());
			return json.toString();
		}else if ("UNISDK_DEVICE_ID".equals(key)) {
			return UniSdkUtils.getUnisdkDeviceId(myCtx);
		}
		// Plain stored value, or null when absent.
		if (propTable.containsKey(key)) {
			return (String) propTable.get(key);
		}
		return null;
	}
	
	/**
	 * Empty values count as missing, so "" returns the default.
	 */
	@Override
	public String getPropStr(String key, String defaultValue) {
		String value = getPropStr(key);
		if(TextUtils.isEmpty(value)){
			value = defaultValue;
		}
		return value;
	}
	

	/**
	 * Normalises the key, stores or removes the value, and keeps derived keys in step. A FULL_UIN
	 * value without "@" makes lastIndexOf return -1 and substring throw.
	 */
	@Override
	public void setPropStr(String key, String value) {
		key = normalizeKey(key);
		UniSdkUtils.d("UniSDK Base", "key:" + key + ",val:" + value);
		// null removes the key, since Hashtable cannot hold null values.
		if (value == null) {
			propTable.remove(key);
		} else {
			if ("FULL_UIN".equals(key)) {
				setPropStr("UIN", value.substring(0, value.lastIndexOf("@")));
			}
			propTable.put(key, value);
			// A non-empty UIN is mirrored into GAS3_UID, the fallback uid for orders; an empty or
			// removed UIN leaves GAS3_UID as it was.
			if (!"".equals(value) && "UIN".equals(key)) {
				propTable.put("GAS3_UID", value);
			}
		}

		// For this one game id, every change of USERINFO_AID is written to the client log, with
		// "empty" standing for an empty value.
		if ("USERINFO_AID".equals(key) && "g18".equals(getPropStr("JF_GAMEID"))) {
			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("step", "setPropStr_" + key);
				if (TextUtils.isEmpty(value)) {
					extraJson.putOpt(key, "empty");
				}else{
					extraJson.putOpt(key, value);
				}
			} catch (JSONException e) {
				UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
			}
			saveClientLog(null, extraJson.toString());
		}
	}

	/**
	 * Missing or non-integer values give the default, e.g. "1.0" or "true" return _default.
	 */
	@Override
	public int getPropInt(String key, int _default) {
		String value = getPropStr(key);
		if (value == null)
			return _default;
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
		}
		return _default;
	}

	/**
	 * Stored as decimal text.
	 */
	@Override
	public void setPropInt(String key, int val) {
		String valStr = Integer.toString(val);
		setPropStr(key, valStr);
	}
	
	/**
	 * True if any pay child or this instance has the property set to a non-zero integer; login
	 * children are not asked.
	 */
	@Override
	public boolean hasFeature(String mode){
		for(String key : sdkInstMap.keySet()){
			SdkBase sdk = sdkInstMap.get(key);
			if(sdk.getPropInt(mode, 0) != 0){
				return true;
			}
		}
		return getPropInt(mode, 0) != 0;
	}
	
	/**
	 * Stored as 1 or 0, which hasFeature reads back.
	 */
	public void setFeature(String feature, boolean has){
		setPropInt(feature, has ? 1 : 0);
	}
	
	/**
	 * Clears login state and identity; GAS3_UID survives, since removing UIN does not touch it.
	 */
	public void resetCommonProp() {
		setPropInt("LOGIN_STAT", 0);
		setPropStr("UIN", null);
		setPropStr("SESSION", null);

		JSONObject extraJson = new JSONObject();
		try {
			extraJson.putOpt("step", "resetCommonProp");
		} catch (JSONException e) {
			UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
		}
		saveClientLog(null, extraJson.toString());
	}
	
	/**
	 * Guest sessions count as logged in too.
	 */
	@Override
	public boolean hasLogin(){
		return getPropInt("LOGIN_STAT", 0) == 1 || hasGuestLogined();
	}
	
	public void setLoginStat(int loginStat) {
		setPropInt("LOGIN_STAT", loginStat);
	}

	protected GLSurfaceView getGlView() {
		return glSurfaceView;
	}

	/**
	 * Registers this instance as a callback of the view's surface holder after doing the same for
	 * every child, so each one buffers and flushes its own GL tasks; gl_view must not be null.
	 */
	@Override
	public void setGlView(GLSurfaceView gl_view) {
		for(String key : sdkInstMap.keySet()){
			SdkBase sdk = sdkInstMap.get(key);
			sdk.setGlView(gl_view);
		}
		for(String key : loginSdkInstMap.keySet()){
			SdkBase sdk = loginSdkInstMap.get(key);
			sdk.setGlView(gl_view);
		}
		glSurfaceView = gl_view;
		glSurfaceView.getHolder().addCallback(this);
	}

	/**
	 * Logs on every call.
	 */
	@Override
	public String getAppChannel() {
		UniSdkUtils.i("UniSDK Base", "APP_CHANNEL:" + getPropStr("APP_CHANNEL"));
		return getPropStr("APP_CHANNEL");
	}
	
	/**
	 * Joins the channels of pay children with "+", skipping those with INNER_MODE_NO_PAY 1, e.g.
	 * "a+b"; this instance's own channel is not included, so no children gives "".
	 */
	@Override
	public String getPayChannel() {
		StringBuilder payChannel = new StringBuilder();
		for(String key : sdkInstMap.keySet()){
			SdkBase sdk = sdkInstMap.get(key);
			if(1 == sdk.getPropInt("INNER_MODE_NO_PAY", 0)){
				continue;
			}
			if(payChannel.length() > 0){
				payChannel.append("+");
			}
			payChannel.append(sdk.getChannel());
		}
		return payChannel.toString();
	}

	@Override
	public String getFFChannelByPid(String pid) {
		return getPayChannelByPid(pid);
	}

	/**
	 * Channel from the product table, or "" for an unknown product; when needsCmccPayType holds,
	 * either of the two carrier channel names is replaced by cmccChannel.
	 */
	@Override
	public String getPayChannelByPid(String pid) {
		String payChannel = "";
		if (OrderInfo.hasProduct(pid)) {
			OrderInfo order = new OrderInfo(pid);
			payChannel = order.getOrderChannel();
			if(needsCmccPayType() && (payChannel.equals("g_10086") || payChannel.equals("mm_10086"))){
				payChannel = cmccChannel;
			}
		}
		return payChannel;
	}
	
	/**
	 * Lifecycle pattern shared by the handleOn* methods: pay children, then login children, then
	 * this instance, each skipped while its CALL_LIFECYCLE_AFTER_INIT is non-zero and its channel
	 * is not yet in initedChannels. A ConcurrentModificationException from a map changing during
	 * the loop is swallowed and ends this round early.
	 */
	@Override
	public void handleOnStart() {
		try{
			for(String key : sdkInstMap.keySet()){
				SdkBase sdk = sdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnStart();
			}
			for(String key : loginSdkInstMap.keySet()){
				SdkBase sdk = loginSdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnStart();
			}
			if(0 == getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) || initedChannels.contains(getChannel()))sdkOnStart();
		}catch (ConcurrentModificationException e){
		}
	}
	
	/**
	 * Resume also flushes each recipient's pending extendFuncCall payloads; the dispatcher is told
	 * after the loops, even when the round ended early.
	 */
	@Override
	public void handleOnResume() {
		try{
			for(String key : sdkInstMap.keySet()){
				SdkBase sdk = sdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnResume();
				sdk.flushPendingFuncCalls();
			}
			for(String key : loginSdkInstMap.keySet()){
				SdkBase sdk = loginSdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnResume();
				sdk.flushPendingFuncCalls();
			}
			if(0 == getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) || initedChannels.contains(getChannel())){
				sdkOnResume();
				flushPendingFuncCalls();
			}
		}catch (ConcurrentModificationException e){
		}
		ConfigurationDispatcher.getInstance().onResume();
	}

	/**
	 * Same gating and order as handleOnStart.
	 */
	@Override
	public void handleOnUserLeaveHint() {
		try{
			for(String key : sdkInstMap.keySet()){
				SdkBase sdk = sdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnUserLeaveHint();
			}
			for(String key : loginSdkInstMap.keySet()){
				SdkBase sdk = loginSdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnUserLeaveHint();
			}
			if(0 == getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) || initedChannels.contains(getChannel()))sdkOnUserLeaveHint();
		}catch (ConcurrentModificationException e){
		}
	}
	
	/**
	 * Same gating and order; the dispatcher is told afterwards in every case.
	 */
	@Override
	public void handleOnPause() {
		try{
			for(String key : sdkInstMap.keySet()){
				SdkBase sdk = sdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnPause();
			}
			for(String key : loginSdkInstMap.keySet()){
				SdkBase sdk = loginSdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnPause();
			}
			if(0 == getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) || initedChannels.contains(getChannel()))sdkOnPause();
		}catch (ConcurrentModificationException e){
		}
		ConfigurationDispatcher.getInstance().onPause();
	}

	/**
	 * Same gating and order for back presses.
	 */
	@Override
	public void handleOnBackPressed() {
		try{
			for(String key : sdkInstMap.keySet()){
				SdkBase sdk = sdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnBackPressed();
			}
			for (String key: loginSdkInstMap.keySet()) {
				SdkBase sdk = loginSdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnBackPressed();
			}
			if(0 == getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) || initedChannels.contains(getChannel()))sdkOnBackPressed();
		}catch (ConcurrentModificationException e){
		}
	}
	
	/**
	 * Same gating and order; the permission arrays are passed unchanged to every recipient.
	 */
	@Override
	public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try{
			for(String key : sdkInstMap.keySet()){
				SdkBase sdk = sdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			for (String key: loginSdkInstMap.keySet()) {
				SdkBase sdk = loginSdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			if(0 == getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) || initedChannels.contains(getChannel()))sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
		}catch (ConcurrentModificationException e){
		}
	}
	
	/**
	 * Same gating and order for onStop.
	 */
	@Override
	public void handleOnStop() {
		try{
			for(String key : sdkInstMap.keySet()){
				SdkBase sdk = sdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnStop();
			}
			for(String key : loginSdkInstMap.keySet()){
				SdkBase sdk = loginSdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnStop();
			}
			if(0 == getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) || initedChannels.contains(getChannel()))sdkOnStop();
		}catch (ConcurrentModificationException e){
		}
	}

    /**
     * Set by ntInit; start of the window for detect types 7 and 37.
     */
    private long lastActionTime;
    /**
     * End of the window for detect types 7 and 37.
     */
    long endTimeA;
    /**
     * Start of the pay window for detect types 9 and 39, which ends at checkOrderStartTime.
     */
    long startTimeC;

    /**
     * Runs once: sets the ready flag, then delivers the queued payloads in the order they were
     * queued and empties the queue; later calls do nothing.
     */
    void flushPendingFuncCalls() {
        if (!this.extendFuncReady) {
            this.extendFuncReady = true;

            synchronized (this.orderIds) {
                for (String funcName : orderIds) {
                    extendFuncCall(funcName);
                }

                orderIds.clear();
            }
        }
    }

    /**
     * Same gating and order as handleOnStart.
     */
    @Override
    public void handleOnRestart() {
		try {
			for (String key : sdkInstMap.keySet()) {
				SdkBase inst = sdkInstMap.get(key);
				if (inst.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
						this.initedChannels.contains(inst.getChannel())) {
					inst.sdkOnRestart();
				}
			}
	
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase inst = loginSdkInstMap.get(key);
				if (inst.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
						this.initedChannels.contains(inst.getChannel())) {
					inst.sdkOnRestart();
				}
			}
	
			if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
					this.initedChannels.contains(this.getChannel())) {
				this.sdkOnRestart();
			}
		} catch (ConcurrentModificationException e1) {
		}
    }

	/**
	 * Same gating and order; every recipient sees every activity result.
	 */
	@Override
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			for (String key : sdkInstMap.keySet()) {
				SdkBase inst = sdkInstMap.get(key);
				if (inst.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
						this.initedChannels.contains(inst.getChannel())) {
					inst.sdkOnActivityResult(requestCode, resultCode, data);
				}
			}
	
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase inst = loginSdkInstMap.get(key);
				if (inst.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
						this.initedChannels.contains(inst.getChannel())) {
					inst.sdkOnActivityResult(requestCode, resultCode, data);
				}
			}
	
			if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
					this.initedChannels.contains(this.getChannel())) {
				this.sdkOnActivityResult(requestCode, resultCode, data);
			}
		} catch (ConcurrentModificationException e) {
		}
	}

	/**
	 * Only this instance gets key events, children are not asked, and false is returned when it is
	 * gated out.
	 */
	@Override
	public boolean handleOnKeyDown(int keyCode, KeyEvent event) {
		if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
				this.initedChannels.contains(this.getChannel())) {
			return this.sdkOnKeyDown(keyCode, event);
		}

		return false;
    }

    /**
     * Test-and-set: false on the first call, true on every later one until resetFields.
     */
    protected boolean hasInitAlready() {
    	if (this.hasInit) {
    		return true;
    	}

    	this.hasInit = true;
    	return false;
    }

    /**
     * Game-side init, in order: detect type 60 upload, the one-time guard, utility setup, a
     * snapshot of app channel and platform into SOURCE_* and PRI_*, an aim-info fetch on a worker
     * thread, the SDK switcher, both HTTP queues, the carrier pay-type lookup when needed, the
     * chained channel init, and a final reflective check.
     */
    @Override
    public void ntInit(OnFinishInitListener listener) {
        this.lastActionTime = System.currentTimeMillis();
        // Uploaded before the guard, so every ntInit call reports type 60.
        uploadDetectData(getDetectData(60, 0, ""));
        if (hasInitAlready()) {
            UniSdkUtils.i("UniSDK Base", "ntInit already");
            return;
        }

        UniSdkUtils.prepareInit();
        
        UniSdkUtils.prepareInitExtras();

        // Turns off HTTP keep-alive on the oldest platform versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }

		// SOURCE_* feeds web payments in createOrder and PRI_* the SAUTH values, both frozen at
		// this moment.
		String sac = this.getAppChannel();
        String sp = this.getPlatform();
		UniSdkUtils.d("UniSDK Base", "sac = " + sac + ", sp = " + sp);
        setPropStr("SOURCE_APP_CHANNEL", sac);
        setPropStr("PRI_SAC", sac);
        setPropStr("SOURCE_PLATFORM", sp);
        setPropStr("PRI_SP", sp);
        // FetchAimInfoTask runs on its own thread.
        new Thread(new FetchAimInfoTask(this)).start();

        // start sdk switcher
		SDKSwitcher.getInstance().start(new SwitcherResultCallback(this));

        // start http queue
        HTTPQueue.getInstance("UniSDK").init(this.myCtx, this.httpCallback);
        // The "PAY" queue gets no shared result callback; each order item carries its own.
        HTTPQueue.getInstance("PAY").init(this.myCtx, null);

        UniSdkUtils.d("UniSDK Base", "needCheckChannelRemote()=" + needsCmccPayType());

        // cmccChannel starts from DEFAULT_CMCC_PAYTYPE, or "mm_10086" when that is unset, before
        // the lookup.
        if(needsCmccPayType()){
            cmccChannel = getPropStr("DEFAULT_CMCC_PAYTYPE", "mm_10086");
            queryCmccPaytype();
        }
        // init all channels
        initSdkAt(0, listener);

        // integrity check by reflection; exits the process when it fails
        Context myCtx = this.myCtx;
        // Looks up a static method by name, calls it with the context and 0 and again with the
        // context and 1, and when both give the same non-zero value makes a second looked-up call
        // with 1. Any Throwable, including a missing class, is logged as a warning and init goes
        // on.
        try {
            Method declaredMethod = Class.forName(new StringBuilder("com.netease.ntunisdk.base.C").append("hec")
                    .append("ker").toString())
                    .getDeclaredMethod(new StringBuilder().append("get").append("R").append("ando").append("m")
                    .toString(), Object.class, int.class);
            int intValue = (Integer) declaredMethod.invoke(null, myCtx, 0);
            if (intValue == ((Integer) declaredMethod.invoke(null, myCtx, Integer.valueOf(1))).intValue()
                    && intValue != 0) {
                Class.forName(new StringBuilder("java.lang.S").append("ys").append("t").append("em").toString())
                        .getDeclaredMethod(new StringBuilder().append("ex").append("it").toString(), int.class)
                        .invoke(null, 1);
            }
        } catch (Throwable e) {
            UniSdkUtils.w("UniSDK Base", "tryValidate: " + e.getMessage());
        }
    }

    /**
     * Initialises channels one index at a time: login children first, then pay children, and index
     * equal to the total means this instance. Each child's init gets an InitRetryListener holding
     * the index, so moving to the next index is left to that listener. E.g. two login and one pay
     * child: 0 and 1 are login, 2 is pay (position 0), 3 is this instance.
     */
    void initSdkAt(final int index, final OnFinishInitListener listener) {
        if (index >= sdkInstMap.size() + loginSdkInstMap.size()) {
            if (1 == getPropInt("DEBUG_MODE", 0))
                this.setDebugMode(true);
            else
                this.setDebugMode(false);

            // SPLASH_SECOND 1 selects InitFinishListener; anything else selects
            // SdkInitFinishHandler.
            int iCurrentStyle = SdkMgr.getInst().getPropInt("SPLASH_SECOND", 0);
            UniSdkUtils.d("UniSDK Base", "ConstProp.SPLASH_SECOND:" + iCurrentStyle);
            if (1 == iCurrentStyle) {
                this.init(new InitFinishListener(this, listener));
            } else {
                this.init(new SdkInitFinishHandler(this, listener));
            }

            // The own channel is marked right after its init starts, so gated lifecycle callbacks
            // reach it from now on.
            this.initedChannels.add(this.getChannel());

            // Both alerts append the setup notice; only the first missing property is reported.
            if (this.myCtx != null) {
                if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_GAMEID"))) {
                	StrUtil.showAlertDialog(((Activity)this.myCtx), "", "no JF_GAMEID \n" + payNoticeText);
    			} else if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_LOG_KEY"))) {
                	StrUtil.showAlertDialog(((Activity)this.myCtx), "", "no JF_LOG_KEY \n" + payNoticeText);
    			}
        	}

			// The open log goes out once per install; the flag is cleared after saveLogToJFOnOpen
			// returns, including when it returned early.
			if (this.myCtx != null &&
					getSharedPref().getBoolean("UniSDK_FirstOpen", true)) {
				saveLogToJFOnOpen();
				getSharedPref().edit().putBoolean("UniSDK_FirstOpen", false).commit();
            }

            // Feature file URL: a host chosen by EB, then "<JF_GAMEID>.<channel>.<version>.json",
            // e.g. g1.c.1.0.json; the ".md5" file is fetched first, and FeatureMd5Callback is
            // given the feature URL.
            String retdpath = "https://unisdk.update.netease.com/feature/";
            if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
                retdpath = "https://unisdk.update.easebar.com/feature/";
            }

            String sp = SdkMgr.getInst().getPropStr("JF_GAMEID");
            retdpath += String.format("%s.%s.%s.json", sp, this.getChannel(), this.getSDKVersion());
            String md5url = retdpath + ".md5";
            UniSdkUtils.d("UniSDK FeatureUpdate", "feature md5 url:" + md5url);
            NetUtil.wgetIncludeNewLine(md5url, new FeatureMd5Callback(this, retdpath, false));
        } else {
            SdkBase inst = null;
            // keySet().toArray() is rebuilt on each step, so the maps must not change while the
            // chain runs or the indices shift.
            if (index < this.loginSdkInstMap.size())
                inst = this.loginSdkInstMap.get(this.loginSdkInstMap.keySet().toArray()[index]);
            else
                inst = this.sdkInstMap.get(this.sdkInstMap.keySet().toArray()[index - this.loginSdkInstMap.size()]);

        	if (1 == inst.getPropInt("DEBUG_MODE", 0)) {
                inst.setDebugMode(true);
            } else {
                inst.setDebugMode(false);
            }

        	UniSdkUtils.d("UniSDK Base", inst.getChannel() + " ntInit");
            // The channel is marked as initialised right after its init starts.
            inst.init(new InitRetryListener(this, index, listener));
            this.initedChannels.add(inst.getChannel());
        }
    }

    /**
     * Builds one detect record as JSON text, or returns null when NOT_ENABLE_DETECT is on.
     * time_cost comes from the stored timestamps for the type and is left out for type 60; types
     * with no case below report 0.
     */
    public String getDetectData(int type, int errorCode, String errorMsg) {
        if (SdkMgr.getInst().hasFeature("NOT_ENABLE_DETECT")) {
            UniSdkUtils.w("UniSDK Base", "NOT_ENABLE_DETECT");
            return null;
        }

        JSONObject rsp = new JSONObject();

        try {
        	long timeDiff = 0;
                // the time cost is taken between the stamps that belong to the detect type
                switch (type) {
                    case 7:
                    case 37:
                        timeDiff = endTimeA - lastActionTime;
                        break;
                    case 9:
                        timeDiff = checkOrderStartTime - startTimeC;
                        rsp.put("error_log", "SDK Pay failed. errorCode: " + errorCode + ", reason: " + errorMsg);
                        break;
                    case 39:
                        timeDiff = checkOrderStartTime - startTimeC;
                        break;
                    case 38:
                        timeDiff = endTimeB - anonymousLoginTime;
                        break;
                    case 8:
                        timeDiff = endTimeB - anonymousLoginTime;
                        rsp.put("error_log", "SDK Login failed. STATE : " + errorCode);
                        break;

                }
            // collect_condition carries the type number as text.
            rsp.put("collect_condition", "" + type);
            rsp.put("transid", UniSdkUtils.getTransid(myCtx));
            rsp.put("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
            rsp.put("user_id", SdkMgr.getInst().getPropStr("UIN"));
            String product = SdkMgr.getInst().getPropStr("XM_GAMEID");
            if (TextUtils.isEmpty(product)) {
                product = SdkMgr.getInst().getPropStr("JF_GAMEID");
        	}           
            rsp.put("product", product);
            // Seconds since the epoch.
            rsp.put("push_time", "" + ((long) (System.currentTimeMillis() / 1000)));
            rsp.put("data_source", "unisdk");
            if (type != 60) {
                rsp.put("time_cost", "" + timeDiff);
            }
            rsp.put("os", "Android");
            rsp.put("os_version", Build.VERSION.RELEASE);
            rsp.put("mobile_type", Build.BRAND + " " + Build.MODEL);
            rsp.put("network_type", NetConnectivity.getNetworkType(this.myCtx));
            rsp.put("device_id", UniSdkUtils.getDeviceUDID(this.myCtx));
            rsp.put("channel_name", SdkMgr.getInst().getChannel());
            rsp.put("engine_version", SdkMgr.getInst().getPropStr("ENGINE_VERSION"));
            rsp.put("res_version", SdkMgr.getInst().getPropStr("RESOURCE_VERSION"));
            rsp.put("version_code", UniSdkUtils.getAppVersionCode(this.myCtx));
            rsp.put("bundle_version", UniSdkUtils.getAppVersionName(this.myCtx));
        } catch (JSONException e) {
            UniSdkUtils.w("UniSDK Base", "detect jsonStr parse error");
            e.printStackTrace();
        }
        return rsp.toString();
    }

    /**
     * Queues one detect record on the "UniSDK" queue; null or empty input, as getDetectData
     * returns with detect off, is dropped. EB 1 picks the alternate host.
     */
    static void uploadDetectData(String detMsg) {
        if(TextUtils.isEmpty(detMsg)){
            UniSdkUtils.w("UniSDK Base", "detect jsonStr is empty");
            return;
        }
        String retdpath = "https://data-detect.nie.netease.com/client/mobile_upload";
        if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
            retdpath = "https://data-detect.nie.easebar.com/client/mobile_upload";
        }
        HTTPQueue.QueueItem qItem = HTTPQueue.NewQueueItem();
        qItem.method = "POST";
        qItem.url = retdpath;
        qItem.bSync = true;
        qItem.setBody(detMsg);
        qItem.transParam = "DETECT";
        // checkResend runs before the new item is added; the retry count keeps the queue item's
        // default.
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(qItem);
    }

    /**
     * User info shares the property table, so its keys go through normalizeKey as well.
     */
    @Override
    public void setUserInfo(String key, String value) {
        this.setPropStr(key, value);
    }

    @Override
    public String getUserInfo(String key) {
        return this.getPropStr(key);
    }

    /**
     * Returns quietly without a context, refuses guests, and runs the upload on the UI thread.
     */
    @Override
    public void ntUpLoadUserInfo() {
    	UniSdkUtils.d("UniSDK Base","ntUpLoadUserInfo");
    	if(myCtx == null) return;

        if (rejectIfGuestLogined("ntUpLoadUserInfo")) {
            return;
        }

        UploadUserInfoTask task = new UploadUserInfoTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    @Override
    public void ntAntiAddiction(final String lcid) {
        if (rejectIfGuestLogined("ntAntiAddiction")) {
            return;
        }

        AntiAddictionTask task = new AntiAddictionTask(this, lcid);
        ((Activity) myCtx).runOnUiThread(task);
    }

    @Override
    public void ntDoSdkRealNameRegister() {
        if (rejectIfGuestLogined("ntAntiAddiction")) {
            return;
        }

        RealNameRegisterTask task = new RealNameRegisterTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    /**
     * No guest check here.
     */
    @Override
    public void ntGuestBind() {
        GuestBindTask task = new GuestBindTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    /**
     * Goes to both child maps; FRIEND_CALLER_THREAD decides the thread for friend, invitee,
     * account and inviter results.
     */
    @Override
    public void setQueryFriendListener(QueryFriendListener listener, int threadId) {
    	for (String key : sdkInstMap.keySet()) {
        	SdkBase inst = sdkInstMap.get(key);
        	inst.setQueryFriendListener(listener, threadId);
        }

        for (String key : loginSdkInstMap.keySet()) {
        	SdkBase inst = loginSdkInstMap.get(key);
        	inst.setQueryFriendListener(listener, threadId);
        }

        this.queryFriendListener = listener;
        setPropInt("FRIEND_CALLER_THREAD", threadId);
    }

    @Override
    public void ntApplyFriend(String accountId) {
        if (rejectIfGuestLogined("ntApplyFriend")) {
            return;
        }

        ApplyFriendTask task = new ApplyFriendTask(this, accountId);
        ((Activity) myCtx).runOnUiThread(task);
    }

    /**
     * Friend-family routing: 2 selects the GL thread, and any other value posts to the UI thread
     * rather than calling directly.
     */
    public void applyFriendFinished(boolean isSuccess) {
        if (this.queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new ApplyFriendGLTask(this, isSuccess));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new ApplyFriendUiTask(this, isSuccess));
        }
    }

    @Override
    public void ntQueryFriendList() {
        if (rejectIfGuestLogined("ntQueryFriendList")) {
            return;
        }

        QueryFriendListTask task = new QueryFriendListTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    @Override
    public void ntQueryFriendListInGame() {
        if (rejectIfGuestLogined("ntQueryFriendListInGame")) {
            return;
        }

        QueryFriendListInGameTask task = new QueryFriendListInGameTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    /**
     * Same routing as applyFriendFinished.
     */
    public void queryFriendListInGameFinished(List<AccountInfo> friendList) {
        if (this.queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QueryFriendListInGameGLTask(this, friendList));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QueryFriendListInGameUiTask(this, friendList));
        }
    }

    public void queryFriendListFinished(List<AccountInfo> friendList) {
        if (this.queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QueryFriendListGLTask(this, friendList));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QueryFriendListUiTask(this, friendList));
        }
    }

    @Override
    public void ntQueryAvailablesInvitees() {
        if (rejectIfGuestLogined("ntQueryAvailablesInvitees")) {
            return;
        }

        QueryInviteesTask task = new QueryInviteesTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    public void queryAvailablesInviteesFinished(List<AccountInfo> inviteeList) {
        if (this.queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QueryInviteesGLTask(this, inviteeList));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QueryInviteesUiTask(this, inviteeList));
        }
    }

    @Override
    public void ntQueryMyAccount() {
        if (rejectIfGuestLogined("ntQueryMyAccount")) {
            return;
        }

        QueryMyAccountTask task = new QueryMyAccountTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    public void queryMyAccountFinished(AccountInfo myAccount) {
        if (this.queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QueryMyAccountGLTask(this, myAccount));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QueryMyAccountUiTask(this, myAccount));
        }
    }

    /**
     * RANK_CALLER_THREAD also decides the thread for achievement results, which go to the rank
     * listener.
     */
    @Override
    public void setQueryRankListener(QueryRankListener listener, int threadId) {
    	for (String key : sdkInstMap.keySet()) {
        	SdkBase inst = sdkInstMap.get(key);
        	inst.setQueryRankListener(listener, threadId);
        }

        for (String key : loginSdkInstMap.keySet()) {
        	SdkBase inst = loginSdkInstMap.get(key);
        	inst.setQueryRankListener(listener, threadId);
        }

        this.queryRankListener = listener;
        setPropInt("RANK_CALLER_THREAD", threadId);
    }

    @Override
    public void ntQueryRank(QueryRankInfo rankInfo) {
        if (rejectIfGuestLogined("ntQueryRank")) {
            return;
        }

        QueryRankTask task = new QueryRankTask(this, rankInfo);
        ((Activity) myCtx).runOnUiThread(task);
    }

    /**
     * 2 selects the GL thread; other values post to the UI thread.
     */
    public void queryRankFinished(List<AccountInfo> rankList) {
        if (this.queryRankListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryRankListener not set");
            return;
        }

        if (this.getPropInt("RANK_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QueryRankGLTask(this, rankList));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QueryRankUiTask(this, rankList));
        }
    }

    @Override
    public void ntUpdateRank(String code, double score) {
        if (rejectIfGuestLogined("ntUpdateRank")) {
            return;
        }

        UpdateRankTask task = new UpdateRankTask(this, code, score);
        ((Activity) myCtx).runOnUiThread(task);
    }

    public void updateRankFinished(boolean inUiThread) {
        if (this.queryRankListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryRankListener not set");
            return;
        }

        if (this.getPropInt("RANK_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new UpdateRankGLTask(this, inUiThread));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new UpdateRankUiTask(this, inUiThread));
        }
    }

    /**
     * Achievement results go to queryRankListener with RANK_CALLER_THREAD.
     */
    public void updateAchievementFinished(boolean inUiThread) {
        if (this.queryRankListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryRankListener not set");
            return;
        }

        if (this.getPropInt("RANK_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new UpdateAchievementGLTask(this, inUiThread));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new UpdateAchievementUiTask(this, inUiThread));
        }
    }

    /**
     * QUEST_CALLER_THREAD decides the thread for onQuestCompleted.
     */
    @Override
    public void setQuestListener(OnQuestListener listener, int threadId) {
    	for (String key : sdkInstMap.keySet()) {
        	SdkBase inst = sdkInstMap.get(key);
        	inst.setQuestListener(listener, threadId);
        }

        for (String key : loginSdkInstMap.keySet()) {
        	SdkBase inst = loginSdkInstMap.get(key);
        	inst.setQuestListener(listener, threadId);
        }

        this.questListener = listener;
        setPropInt("QUEST_CALLER_THREAD", threadId);
    }

    /**
     * 2 selects the GL thread; other values post to the UI thread.
     */
    public void onQuestCompleted(String questId) {
        if (this.questListener == null) {
            UniSdkUtils.e("UniSDK Base", "OnQuestListener not set");
            return;
        }

        if (this.getPropInt("QUEST_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QuestCompletedGLTask(this, questId));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QuestCompletedUiTask(this, questId));
        }
    }

    /**
     * No guest check for sharing.
     */
    @Override
    public void ntShare(ShareInfo shareInfo) {
        ShareTask task = new ShareTask(this, shareInfo);
        ((Activity) myCtx).runOnUiThread(task);
    }

    /**
     * Every pay child and this instance must accept; the first refusal returns false without
     * asking the rest.
     */
    @Override
    public boolean ntCheckArgs(ShareInfo shareInfo) {
    	UniSdkUtils.d("UniSDK Base", "call ntCheckArgs");

    	for (String key : sdkInstMap.keySet()) {
        	SdkBase sdk = sdkInstMap.get(key);
        	if (!sdk.checkArgs(shareInfo)) {
        		return false;
        	}
        }

        return this.checkArgs(shareInfo);
    }

    public void ntOpenGmView() {
        OpenGmViewTask task = new OpenGmViewTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    /**
     * Accepts ids of up to 64 characters; orderId must not be null.
     */
    public boolean isValidOrderId(String orderId) {
        if (orderId.length() <= 64) {
            return true;
        } else {
            return false;
        }
    }

    private static final String TAG = "UniSDK Base";
    /**
     * Device-info endpoints; EB 1 selects APPFUNC_GS, otherwise NTFUNC_GS.
     */
    private static final String APPFUNC_GS = "https://stats-eb.example";
    private static final String NTFUNC_GS = "https://stats.example";
    QueryRankListener rankListener = null;

    /**
     * Runs after the game login: applies aid, sdkuid, gas token and real-name state from
     * UNISDK_LOGIN_JSON (Base64 JSON) to the manager, uploads detect type 38, posts device info,
     * queries GAS3 products when enabled and runs GameLoginSuccessTask on the UI thread. A decode
     * or parse error skips only the first step.
     */
    @Override
    public void ntGameLoginSuccess() {
        if (myCtx == null) {
            UniSdkUtils.d(TAG, "call ntGameLoginSuccess, myCtx null");
            return;
        }

        String loginJsonB64 = getPropStr("UNISDK_LOGIN_JSON");
        String loginJson = null;
        UniSdkUtils.d(TAG, "loginJsonB64 present = " + !TextUtils.isEmpty(loginJsonB64));

        try {
            if (!TextUtils.isEmpty(loginJsonB64)) {
                loginJson = new String(Base64.decode(loginJsonB64, Base64.DEFAULT), "UTF-8");

                if (!TextUtils.isEmpty(loginJson)) {
                    JSONObject jsonObject = new JSONObject(loginJson);

                    String sdkAid = jsonObject.optString("aid");
                    String sdkUid = jsonObject.optString("sdkuid");
                    String engineToken = jsonObject.optString("gas_token");

                    JSONObject realnameMsg = jsonObject.optJSONObject("realname_msg");

                    UniSdkUtils.d(TAG, "aid = " + sdkAid + ", uid = " + sdkUid);

                    // Empty fields leave the manager's values untouched.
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

                        // realname_status "1" maps is_adult "0" to 1, "1" to 2 and anything else
                        // to 3; realname_status "0" gives 0; any other value keeps -99, so nothing
                        // is set or sent.
                        int realNameStatus = -99;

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

                        if (realNameStatus >= 0) {
                            SdkMgr.getInst().setPropInt("REAL_NAME_VERIFIED", realNameStatus);

                            JSONObject extendFuncData = new JSONObject();
                            try {
                                extendFuncData.put("methodId", "getRealnameStatus");
                                extendFuncData.put("status", realNameStatus);
                                // Reported through extendFuncCall, so it is queued if the listener
                                // is not ready yet.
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

        uploadDetectData(getDetectData(38, 0, ""));

        // client send device info for business
        JSONObject deviceInfo = new JSONObject();
        // Device info record, queued on "UniSDK" with transParam SDC.
        try {
            deviceInfo.put("project", "unisdk");
            deviceInfo.put("source", "unisdk");
            deviceInfo.put("type", "device_info");
            deviceInfo.put("device_model", UniSdkUtils.getMobileModel());
            deviceInfo.put("udid", SdkMgr.getInst().getUdid());
            deviceInfo.put("imei", UniSdkUtils.getMobileIMEI(myCtx));
            deviceInfo.put("idfa", UniSdkUtils.getMobileIMSI(myCtx));
            deviceInfo.put("game_project", SdkMgr.getInst().getPropStr("JF_GAMEID"));
        } catch (JSONException e1) {
            UniSdkUtils.w(TAG, "device_info parse error");
            e1.printStackTrace();
        }

        String appfuncRequestUrl = NTFUNC_GS;
        if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
            appfuncRequestUrl = APPFUNC_GS;
        }

        HTTPQueue.QueueItem nqi = HTTPQueue.NewQueueItem();
        nqi.method = "POST";
        nqi.url = appfuncRequestUrl;
        nqi.bSync = true;
        nqi.setBody(deviceInfo.toString());
        nqi.transParam = "SDC";
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(nqi);

        // Product query through JfGas when either GAS3 feature is on.
        if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3") || SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB")) {
            new JfGas(this).queryProduct(null);
        }

        ((Activity) myCtx).runOnUiThread(new GameLoginSuccessTask(this));
    }

    @Override
    public void ntConsume(final OrderInfo oin) {
        ((Activity) myCtx).runOnUiThread(new ConsumeOrderTask(this, oin));
    }

    @Override
    public void ntShowDaren() {
        if (rejectIfGuestLogined("ntShowDaren")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new ShowDarenTask(this));
    }

    /**
     * Guests are refused; a null context drops the call.
     */
    @Override
    public void ntIsDarenUpdated() {
        if (rejectIfGuestLogined("ntIsDarenUpdated")) {
            return;
        }
        if (myCtx != null) {
            ((Activity) myCtx).runOnUiThread(new DarenUpdateTask(this));
        }
    }

    /**
     * Delegates to the overridable hasNotification, false by default.
     */
    @Override
    public boolean ntHasNotification() {
        return hasNotification();
    }

    /**
     * 查看好友
     */
    /**
     * 查看好友完成
     */

    public void isDarenUpdatedFinished(boolean isOk) {
        // Uses queryFriendListener with FRIEND_CALLER_THREAD; other values post to the UI thread.
        if (queryFriendListener == null) {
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

    /**
     * SHARE_CALLER_THREAD decides; other values post to the UI thread.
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

    /**
     * Push results use PUSH_CALLER_THREAD, which the connect results below use as well.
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
     * Connect results use connectListener but PUSH_CALLER_THREAD, which both setPushListener and
     * setConnectListener write.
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

    /**
     * SHOW_VIEW_THREAD decides; setUserPushFinished reads it too.
     */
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
     * Uses pushListener with SHOW_VIEW_THREAD.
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

    /**
     * Each pay child also gets PUSH_CALLER_THREAD written directly.
     */
    @Override
    public void setPushListener(OnPushListener pushListener, int callerThread) {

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

    /**
     * Writes PUSH_CALLER_THREAD, the same property as setPushListener, so the later call decides
     * the thread for push and connect results.
     */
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

    /**
     * SHOW_VIEW_THREAD is written on each pay child and on this instance.
     */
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

    /**
     * Same gating and order as the other lifecycle methods, without catching
     * ConcurrentModificationException.
     */
    @Override
    public void handleOnWindowFocusChanged(boolean hasFocus) {
        UniSdkUtils.d(TAG, "handleOnWindowFocusChanged...");
        for (String s : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(s);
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

    /**
     * The protocol manager, if created, hears first and the dispatcher last.
     */
    @Override
    public void handleOnConfigurationChanged(Configuration newConfig) {
        UniSdkUtils.d(TAG, "handleOnConfigurationChanged...");
        if (protocolManager != null) {
            protocolManager.handleConfigurationChanged();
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

    /**
     * Does nothing without FEATURE_HAS_MOREGAME_BTN.
     */
    @Override
    public void ntMoreGame() {
        if (hasFeature("FEATURE_HAS_MOREGAME_BTN")) {
            ((Activity) myCtx).runOnUiThread(new MoreGameTask(this));
        }
    }

    /**
     * Joins the versions of this instance and of pay children whose channel equals tcha, e.g. own
     * "1.0" plus a child "2.0" of the same channel gives "1.0+2.0"; no match gives "".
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

    /**
     * Guests are refused; PrePayTask runs on the UI thread.
     */
    @Override
    public void ntPrePay() {
        if (rejectIfGuestLogined("ntPrePay")) {
            return;
        }

        ((Activity) myCtx).runOnUiThread(new PrePayTask(this));
    }

    /**
     * Starts the login timing window.
     */
    public void anonymousLogin() {
        anonymousLoginTime = System.currentTimeMillis();
    }

    /**
     * True only for the manager instance itself.
     */
    public boolean isLoginInst() {
        return SdkMgr.getInst() == this;
    }

    /**
     * Same gating and order as the other lifecycle methods.
     */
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

    /**
     * Same gating and order as the other lifecycle methods.
     */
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

    /**
     * Same gating and order as the other lifecycle methods.
     */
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

    /**
     * Same gating and order as the other lifecycle methods.
     */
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
        // True for the five channel names treated as carrier channels.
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
        // A carrier channel is valid when it equals the SIM's channel, or when it is "g_10086" and
        // the SIM maps to "mm_10086".
        if (!isTelecomChannel(channel)) {
            return false;
        }
        String imsiChannel = getChannelByImsi();
        return channel.equals(imsiChannel)
                || ("g_10086".equals(channel) && "mm_10086".equals(imsiChannel));
    }

    /**
     * QUERYSKUDETAILS_CALLER_THREAD decides the thread for querySkuDetailsDone.
     */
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
        setPropInt("QUERYSKUDETAILS_CALLER_THREAD", callerThread);
    }

    protected void querySkuDetailsDone(List<SkuDetailsInfo> skuDetailsLists) {
        if (querySkuDetailsListener == null) {
            UniSdkUtils.e(TAG, "OnQuerySkuDetailsListener not set");
            return;
        }
        // Any value other than 2 calls the listener at once on the current thread, not on the UI
        // thread.
        int callerTh = getPropInt("QUERYSKUDETAILS_CALLER_THREAD", 1);
        if (callerTh == 2) {
            runOnGLThread(new SkuDetailsFinishedTask(this, skuDetailsLists));
        } else {
            querySkuDetailsListener.querySkuDetailsFinished(skuDetailsLists);
        }
    }

    /**
     * Guests are refused; the task runs synchronously inside the UI-thread runnable.
     */
    @Override
    public void ntQuerySkuDetails(final String skuType, final List<String> skuList) {
        if (this.rejectIfGuestLogined("ntQuerySkuDetails")){
            return;
        }

        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new QuerySkuDetailsTask(SdkBase.this, skuType, skuList).run();
            }
        });
    }

    /**
     * CODESCANNER_CALLER_THREAD decides the thread for codeScannerDone.
     */
    @Override
    public void setCodeScannerListener(OnCodeScannerListener cb, int callerThread) {
        for (String channel : this.sdkInstMap.keySet()) {
            this.sdkInstMap.get(channel).setCodeScannerListener(cb, callerThread);
        }
        for (String channel : this.loginSdkInstMap.keySet()) {
            this.loginSdkInstMap.get(channel).setCodeScannerListener(cb, callerThread);
        }
        this.codeScannerListener = cb;
        this.setPropInt("CODESCANNER_CALLER_THREAD", callerThread);
    }

    /**
     * QRCODE_CALLER_THREAD decides the thread for createQRCodeDone.
     */
    @Override
    public void setQRCodeListener(OnQRCodeListener cb, int callerThread) {
        for (String channel : this.sdkInstMap.keySet()) {
            this.sdkInstMap.get(channel).setQRCodeListener(cb, callerThread);
        }
        for (String channel : this.loginSdkInstMap.keySet()) {
            this.loginSdkInstMap.get(channel).setQRCodeListener(cb, callerThread);
        }
        this.qrCodeListener = cb;
        this.setPropInt("QRCODE_CALLER_THREAD", callerThread);
    }	
    
	/**
	 * Uses orderListener with ORDER_CALLER_THREAD; any value other than 2 calls it on the current
	 * thread.
	 */
	public void consumeOrderDone(final OrderInfo orderInfo){
		if(this.orderListener == null){
            UniSdkUtils.e("UniSDK Base", "OnOrderCheckListener not set");
            return;
		}
		boolean isOnGlThread = this.getPropInt("ORDER_CALLER_THREAD", 1) == 2;
		if (isOnGlThread){
			this.runOnGLThread(new Runnable(){
				@Override
				public void run() {
                    orderListener.orderConsumeDone(orderInfo);
				}
			});
		}else{
            this.orderListener.orderConsumeDone(orderInfo);
		}
	}

	// 通用外接游戏手柄接口
    @Override
    public void setControllerListener(final OnControllerListener cb, int callerThread) {
        // CONTROLLER_CALLER_THREAD decides the thread for every pad event below.
        for (String channel : this.sdkInstMap.keySet()) {
            this.sdkInstMap.get(channel).setControllerListener(cb, callerThread);
        }
        for (String channel : this.loginSdkInstMap.keySet()) {
            this.loginSdkInstMap.get(channel).setControllerListener(cb, callerThread);
        }
        this.controllerListener = cb;
        this.setPropInt("CONTROLLER_CALLER_THREAD", callerThread);
    }

    /**
     * Pad events: 2 posts to the GL thread and other values post to the UI thread; the listener
     * field is read when the task runs.
     */
    public void onKeyDown(final int keyCode, final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyDown(keyCode, event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyDown(keyCode, event);
                }
            });
        }
    }

    /**
     * Same routing as onKeyDown.
     */
    public void onKeyUp(final int keyCode, final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyUp(keyCode, event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyUp(keyCode, event);
                }
            });
        }
    }

    /**
     * Same routing as onKeyDown, with the pressure value captured.
     */
    public void onKeyPressure(final int keyCode, final float pressure, final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyPressure(keyCode, pressure, event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onKeyPressure(keyCode, pressure, event);
                }
            });
        }
    }

    /**
     * Same routing as onKeyDown, with the stick position captured.
     */
    public void onLeftStick(final float x, final float y, final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onLeftStick(x, y, event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onLeftStick(x, y, event);
                }
            });
        }
    }

    /**
     * Same routing as onKeyDown, with the stick position captured.
     */
    public void onRightStick(final float x, final float y, final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onRightStick(x, y, event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onRightStick(x, y, event);
                }
            });
        }
    }

    /**
     * Same routing as onKeyDown.
     */
    public void onStateEvent(final PadEvent event) {
        if (this.controllerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onStateEvent(event);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerListener.onStateEvent(event);
                }
            });
        }
    }

    @Override
    public void ntCCStartService() {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public void ntCCStopService() {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * -1 when CC_PERFORMANCE is unset or not an integer.
     */
    @Override
    public int getCCPerformance() {
        return this.getPropInt("CC_PERFORMANCE", -1);
    }

    /**
     * 0 when CC_WINDOW_STATE is unset or not an integer.
     */
    @Override
    public int getCCWindowState() {
        return this.getPropInt("CC_WINDOW_STATE", 0);
    }

	/**
	 * Opens the URL in an external viewer through an ACTION_VIEW intent, started from the UI
	 * thread.
	 */
	@Override
	public void ntShowWeb(final String url) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override public void run() {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				myCtx.startActivity(intent);
			}
		});
	}

    @Override
    public void ntCollectEvent(final String dataJson) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
  }

	@Override
	public void ntShowBoard(final String boardId, final String quest, final String rewardJson) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override public void run() {
			}
		});
	}

    /**
     * Validates a data-report JSON and returns the first failing check: 5 when unparsable, then 1,
     * 2 or 3 for a missing or empty project, source or type, else 0; e.g.
     * {"project":"p","source":"s"} returns 3.
     */
    @Override
    public int DRPF(String userConfigure)
    {
        String token;
        JSONObject jsonData;
        String platform;
        String channel;

        UniSdkUtils.i("UniSDK Base","DRPF");
        UniSdkUtils.i("UniSDK Base","strJson=" + userConfigure);

        try
        {
            jsonData = new JSONObject(userConfigure);
        }catch (Exception e){
            e.printStackTrace();
            jsonData = null;
        }

        if(jsonData == null) {
            return 5;
        }

        try
        {
            platform = jsonData.getString("project");
            if(TextUtils.isEmpty(platform)) {
                return 1;
            }
        }catch (Exception e){
            return 1;
        }

        try
        {
            channel = jsonData.getString("source");
            if(TextUtils.isEmpty(channel)) {
                return 2;
            }
        }catch (Exception e){
            return 2;
        }

        try
        {
            token = jsonData.getString("type");
            if(TextUtils.isEmpty(token)) {
                return 3;
            }
        }catch (Exception e){
            return 3;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

        return 0;
    }

    /**
     * Guests are refused; the reward view is started as RewardVideoActivity from the UI thread.
     */
    @Override
    public void ntShowRewardView(List<String> args) {
      if (this.rejectIfGuestLogined("ntShowRewardView")){
        return;
      }

      ((Activity)myCtx).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Intent intent = new Intent(myCtx, RewardVideoActivity.class);
          myCtx.startActivity(intent);
        }
      });
    }

    /**
     * Guests are refused; opens QueryFriendListActivity in send mode with the invite type and
     * intro as extras.
     */
    @Override
    public void ntInviteFriendList(String strInviteType, String strInviteIntro) {
        if (this.rejectIfGuestLogined("ntInviteFriendList")){
            return;
        }

        final String tmpStrInviteType = strInviteType;
        final String tmpStrInviteIntro = strInviteIntro;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                Intent intentFriendList = new Intent(((Activity)myCtx), QueryFriendListActivity.class);
                intentFriendList.putExtra(QueryFriendListActivity.INVITE_QUERY_TYPE_FIELD, QueryFriendListActivity.INVITE_SEND_LIST);
                intentFriendList.putExtra(QueryFriendListActivity.INVITE_TYPE_FIELD, tmpStrInviteType);
                intentFriendList.putExtra(QueryFriendListActivity.INVITE_INTRO_FIELD, tmpStrInviteIntro);
                ((Activity)myCtx).startActivity(intentFriendList);
            }
        });
    }

    /**
     * FRIEND_CALLER_THREAD decides; other values post to the UI thread.
     */
    public void inviteFriendListFinished(final List<String> result) {
        if(this.queryFriendListener == null){
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable(){
                @Override public void run() {
                    queryFriendListener.inviteFriendListFinished(result);
                }
            });
        }else{
            ((Activity)myCtx).runOnUiThread(new Runnable(){
                @Override public void run() {
                    queryFriendListener.inviteFriendListFinished(result);
                }
            });
        }
    }

    /**
     * Guests are refused; opens the same activity in receive mode.
     */
    @Override
    public void ntQueryInviterList() {
        if (this.rejectIfGuestLogined("ntQueryInviterList")){
            return;
        }

        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                Intent intentFriendList = new Intent(((Activity)myCtx), QueryFriendListActivity.class);
                intentFriendList.putExtra(QueryFriendListActivity.INVITE_QUERY_TYPE_FIELD, QueryFriendListActivity.INVITE_RCV_LIST);
                ((Activity)myCtx).startActivity(intentFriendList);
            }
        });
    }

    /**
     * Same routing as inviteFriendListFinished.
     */
    public void inviterListFinished(final List<AccountInfo> result) {
        if(this.queryFriendListener == null){
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    queryFriendListener.inviterListFinished(result);
                }
            });
        }else{
            ((Activity)myCtx).runOnUiThread(new Runnable(){
                @Override public void run() {
                    queryFriendListener.inviterListFinished(result);
                }
            });
        }
    }

    /**
     * Guests are refused; DeleteInvitersTask runs synchronously on the UI thread.
     */
    @Override
    public void ntDeleteInviters(List<String> ids) {
        if (this.rejectIfGuestLogined("ntDeleteInviters")){
            return;
        }

        final List<String> tmpIds = ids;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                new DeleteInvitersTask(SdkBase.this, tmpIds).run();
            }
        });
    }

    /**
     * No guest check; the push task runs synchronously on the UI thread.
     */
    @Override
    public void ntSendPushNotification(String msg, List<String> tags) {
        final String tmpMsg = msg;
        final List<String> tmpTags = tags;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                new SendPushNotificationTask(SdkBase.this, tmpMsg, tmpTags).run();
            }
        });
    }

    @Override
    public void ntSendLocalNotification(String strJson) {
        final String strLocalJson = strJson;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                new SendLocalNotificationTask(SdkBase.this, strLocalJson).run();
            }
        });
    }

    @Override
    public void ntCancelLocalNotification(final int notifyID) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                new CancelLocalNotificationTask(SdkBase.this, notifyID).run();
            }
        });
    }
    
    @Override
    public void ntGetUsePushNotification() {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                new GetUsePushNotificationTask(SdkBase.this).run();
            }
        });
    }

    @Override
    public void ntSetUsePushNotification(final boolean isUse) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                new SetUsePushNotificationTask(SdkBase.this, isUse).run();
            }
        });
    }

    /**
     * Runs on the calling thread without a UI hop, as do the four delegating methods below.
     */
    @Override
    public void ntConnectToChannel() {
    	this.connectToChannel();
    }

    @Override
    public void ntDisConnectFromChannel() {
    	this.disConnectFromChannel();
    }

    @Override
    public boolean ntHasChannelConnected() {
        return this.hasChannelConnected();
    }

    @Override
    public String ntGetChannelID() {
    	return this.getChannelID();
    }

    @Override
    public void ntSelectChannelOption(int opt ) {
    	this.selectChannelOption(opt);
    }

    @Override
    public void ntSetZone(String strZone ) {
    	this.setZone(strZone);
    }

    @Override
    public void ntShowConversation() {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                new ShowConversationTask(SdkBase.this).run();
            }
        });
    }

    @Override
    public void ntShowFAQs() {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                new ShowFaqsTask(SdkBase.this).run();
            }
        });
    }

    @Override
    public void ntSetUserIdentifier(final String identifier) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            	new SetUserIdentifierTask(SdkBase.this, identifier).run();
            }
        });
    }

    /**
     * Guests are refused for leaderboards, achievements, events and quests; each task runs on the
     * UI thread.
     */
    @Override
    public void ntDisplayLeaderboard(String identifier) {
        if (this.rejectIfGuestLogined("ntDisplayLeaderboard")){
            return;
        }

        final String aId = identifier;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                new DisplayLeaderboardTask(SdkBase.this, aId).run();
            }
        });
    }

    @Override
    public void ntDisplayAchievement() {
        if (this.rejectIfGuestLogined("ntDisplayAchievement")){
            return;
        }
        
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
                new DisplayAchievementTask(SdkBase.this).run();
            }
        });
    }

    @Override
    public void ntUpdateAchievement(String identifier, int progress) {
        if (this.rejectIfGuestLogined("ntUpdateAchievement")){
            return;
        }
        
        final String aId = identifier;
        final int aProgress = progress;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            	new UpdateAchievementTask(SdkBase.this, aId, aProgress).run();
            }
        });
    }

    @Override
    public void ntUpdateEvent(String event, int count) {
        if (this.rejectIfGuestLogined("ntUpdateEvent")){
            return;
        }
        
        final String aEvent = event;
        final int aCount = count;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            	new UpdateEventTask(SdkBase.this, aEvent, aCount).run();
            }
        });
    }

    @Override
    public void ntDisplayQuests(int[] questIds) {
        if (this.rejectIfGuestLogined("ntDisplayQuests")){
            return;
        }
        
        final int[] aOids = questIds;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            	new DisplayQuestsTask(SdkBase.this, aOids).run();
            }
        });
    }

    /**
     * Guests are refused; the scanner task runs on the UI thread.
     */
    @Override
    public void ntPresentQRCodeScanner() {
        if (this.rejectIfGuestLogined("ntPresentQRCodeScanner")){
            return;
        }

        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new PresentQrCodeScannerTask(SdkBase.this).run();
            }
        });
    }

    /**
     * Same as the plain variant, with the image parameter and camera mode captured.
     */
    @Override
    public void ntPresentQRCodeScanner(String param, int cameraMode) {
    	if (this.rejectIfGuestLogined("ntPresentQRCodeScanner")){
            return;
        }

        final String aParam = param;
        final int aCameraMode =cameraMode;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new PresentQrCodeScannerWithParamsTask(SdkBase.this, aParam, aCameraMode).run();
            }
        });
    }
    
	/**
	 * CODESCANNER_CALLER_THREAD decides; other values post to the UI thread.
	 */
	protected void codeScannerDone(final int resultCode, final String content) {
        if (this.codeScannerListener == null){
            UniSdkUtils.e("UniSDK Base", "OnCodeScannerListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("CODESCANNER_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    codeScannerListener.codeScannerDone(resultCode, content);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    codeScannerListener.codeScannerDone(resultCode, content);
                }
            });
        }
    }
	
	/**
	 * QRCODE_CALLER_THREAD decides; other values post to the UI thread.
	 */
	protected void createQRCodeDone(final String qRcodeData) {
        if (this.qrCodeListener == null){
            UniSdkUtils.e("UniSDK Base", "OnQRCodeListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("QRCODE_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    qrCodeListener.createQRCodeDone(qRcodeData);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    qrCodeListener.createQRCodeDone(qRcodeData);
                }
            });
        }
    }
 	
    @Override
    public void ntGetNotice(boolean bIsForce) {
  	  final boolean isForce = bIsForce;
  	  ((Activity)myCtx).runOnUiThread(new Runnable() {
          @Override public void run() {
        	  new GetNoticeTask(SdkBase.this, isForce).run();
          }
      });
    }
  
	/**
	 * Notice results use startupListener with CONTINUE_CALLER_THREAD; other values call it on the
	 * current thread.
	 */
	public void getNoticeMsgDone(final String msg) {
        if(this.startupListener == null){
            UniSdkUtils.e("UniSDK Base", "startupListener not set");
            return;
        }
        boolean isOnGlThread = getPropInt("CONTINUE_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable() {
				@Override
				public void run() {
				    startupListener.getNoticeMsgDone(msg);
				}
            	});
        }else{
            this.startupListener.getNoticeMsgDone(msg);
		}
}

    @Override
    public void ntTrackCustomEvent(final String eventName, final String eventData){
         ((Activity)myCtx).runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 new TrackCustomEventTask(SdkBase.this, eventName, eventData).run();
             }
         });

    }

    @Override
    public void ntFlushCustomEvents(){
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	new FlushCustomEventsTask(SdkBase.this).run();
            }
        });
    }

    @Override
    public void ntSendProfile(final String userProfile,final boolean override) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SendProfileTask(SdkBase.this, userProfile, override).run();
            }
        });
    }

  	/**
  	 * A null context drops the call.
  	 */
  	@Override
  	public void ntGetAnnouncementInfo() {
  		if (this.myCtx == null){
  			return;
  		}
  		((Activity)myCtx).runOnUiThread(new Runnable() {
  			@Override public void run() {
  				new GetAnnouncementInfoTask(SdkBase.this).run();
  			}
  		});
  	}

    @Override
    public void ntUpdateApi(String apiName, String apiParam) {
        final String aApiName = apiName;
        final String aApiParam = apiParam;
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new UpdateApiTask(SdkBase.this, aApiParam, aApiName).run();
            }
        });
    }

    /**
     * True if any pay child or this instance supports the platform.
     */
    @Override
    public boolean ntHasPlatform(String platform) {
        for (String channel : this.sdkInstMap.keySet()) {
            if (this.sdkInstMap.get(channel).hasPlatform(platform)) {
                return true;
            }
        }
        return this.hasPlatform(platform);
    }

	@Override
	public void ntCallbackSuccess(final String cbName) {
		((Activity)myCtx).runOnUiThread(new Runnable() {

            @Override public void run() {
            	new CallbackSuccessTask(SdkBase.this, cbName).run();
            }
        });
	}

	@Override
	public void ntCallbackFail(final String cbName) {
		((Activity)myCtx).runOnUiThread(new Runnable() {

            @Override public void run() {
            	new CallbackFailTask(SdkBase.this, cbName).run();
            }
        });
	}

    @Override
    public void ntOpenWebView(String name) {
        UniSdkUtils.d("UniSDK Base", "ntOpenWebView:" + name);
      	ConfigurationDispatcher.getInstance().openWebView(myCtx, name);
    }

    @Override
    public void ntCloseWebView() {
        UniSdkUtils.d("UniSDK Base", "ntCloseWebView");
      	ConfigurationDispatcher.getInstance().closeWebView();  	
    }

	/**
	 * The listener is held by the dispatcher; only the thread choice is kept here.
	 */
	@Override
	public void setWebViewListener(OnWebViewListener cb, int callerThread) {
		ConfigurationDispatcher.getInstance().setWebViewListener(cb);
		this.setPropInt("WEBVIEW_CALLER_THREAD", callerThread);
	}
	
	@Override
    public void ntVerifyMobile(final int jumpType) {
		if (this.rejectIfGuestLogined("ntVerifyMobile")){
			return;
		}

    	((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override public void run() {
            	new VerifyMobileTask(SdkBase.this, jumpType).run();
            }
        });	
    }
    
	/**
	 * VERIFY_CALLER_THREAD decides the thread for verifyDone.
	 */
	@Override
    public void setVerifyListener(OnVerifyListener cb, int callerThread) {
        for (String channel : this.sdkInstMap.keySet()) {
            this.sdkInstMap.get(channel).setVerifyListener(cb, callerThread);
        }
        for (String channel : this.loginSdkInstMap.keySet()) {
            this.loginSdkInstMap.get(channel).setVerifyListener(cb, callerThread);
        }
        this.verifyListener = cb;
        this.setPropInt("VERIFY_CALLER_THREAD", callerThread);
    }
    
	/**
	 * 2 selects the GL thread; other values post to the UI thread.
	 */
	public void verifyDone(final boolean success, final int retcode, final String message){
        if(this.verifyListener == null){
            UniSdkUtils.e("UniSDK Base", "OnVerifyListener not set");
            return;
        }
        boolean isOnGlThread = this.getPropInt("VERIFY_CALLER_THREAD", 1) == 2;
        if (isOnGlThread){
            this.runOnGLThread(new Runnable(){
                @Override public void run() {
                    verifyListener.verifyDone(success, retcode, message);
                }
            });
        }else{
            ((Activity)myCtx).runOnUiThread(new Runnable(){
                @Override public void run() {
                    verifyListener.verifyDone(success, retcode, message);
                }
            });
        }
    }
	
	@Override
	public void ntCloseFlash(){
		((Activity)myCtx).runOnUiThread(new Runnable(){
            @Override public void run() {
            	new CloseFlashTask(SdkBase.this).run();
            }
        });
	}
	
    public void queryCmccPaytype() {
        new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
    }
    
    /**
     * Builds and sends the open log. pay_channel is the "+"-joined pay channels or else the
     * manager's channel; without APP_CHANNEL an alert is shown and nothing is sent. The money
     * fields are JSON null. The URL starts from a default chosen by EB, JF_OPEN_LOG_URL overrides
     * it and JF_OVERSEA_OPEN_LOG_URL overrides both.
     */
    public void saveLogToJFOnOpen() {
        GamerInterface inst = SdkMgr.getInst();
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("gameid", inst.getPropStr("JF_GAMEID"));
        String payChannel = inst.getPayChannel();
        if (TextUtils.isEmpty(payChannel)) {
            payChannel = inst.getChannel();
        }
        map.put("pay_channel", payChannel);

        String appChannel = inst.getPropStr("APP_CHANNEL");
        if (TextUtils.isEmpty(appChannel)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        map.put("app_channel", appChannel);

        map.put("udid", inst.getUdid());
        map.put("platform",inst.getPlatform());

        map.put("ordermoney",JSONObject.NULL);
        map.put("currency",JSONObject.NULL);

        map.put("paymoney",JSONObject.NULL);
        map.put("paycurrency",JSONObject.NULL);
        // Device local time, to the second.
        map.put("logtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        map.put("sdkversion", getSDKVersion(payChannel));

		String openLogUrl = "";
		if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
			openLogUrl = "https://applog.matrix.sdk-global.example/client/sdk/open_log";
		}else {
			openLogUrl = "https://applog.matrix.sdk-main.example/client/sdk/open_log";
		  }
        
        if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OPEN_LOG_URL"))) {
			openLogUrl = SdkMgr.getInst().getPropStr("JF_OPEN_LOG_URL");
		}
		
        if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OVERSEA_OPEN_LOG_URL"))) {
			openLogUrl = SdkMgr.getInst().getPropStr("JF_OVERSEA_OPEN_LOG_URL");
		}
        
        saveLogToJF(map, openLogUrl);
    }

    /**
     * Pay log for one order, with the same URL precedence using the pay keys. Order and pay
     * amounts are both the current price times the count, e.g. price 6 and count 2 give 12 in both
     * fields.
     */
    public void saveLogToJFOnPay(OrderInfo orderInfo) {
        GamerInterface inst = SdkMgr.getInst();

        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("gameid", inst.getPropStr("JF_GAMEID"));
        String orderChannel = orderInfo.getOrderChannel();
        map.put("pay_channel", orderChannel);

        String appChannel = inst.getPropStr("APP_CHANNEL");
        if (TextUtils.isEmpty(appChannel)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        map.put("app_channel", appChannel);
        map.put("udid", inst.getUdid());
        map.put("platform",inst.getPlatform());

        // HAS_PAY_CB defaults to 1, which reports isonline as "true".
        if (1 == getPropInt("HAS_PAY_CB", 1)) {
            map.put("isonline", "true");
        } else {
            map.put("isonline", "false");
        }

        map.put("goodsid", orderInfo.getProductId());
        map.put("goodsname", orderInfo.getProductName());
        map.put("sn", orderInfo.getOrderId());
        map.put("consumesn", orderInfo.getSdkOrderId());

        map.put("ordermoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());
        map.put("currency",orderInfo.getOrderCurrency());

        map.put("paymoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());
        map.put("paycurrency", orderInfo.getOrderCurrency());
        map.put("logtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        map.put("sdkversion", getSDKVersion(orderChannel));

		String jLogUrl = "";
		if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
			jLogUrl = "https://applog.matrix.sdk-global.example/client/sdk/pay_log";
		}else {
			jLogUrl = "https://applog.matrix.sdk-main.example/client/sdk/pay_log";
		  }
        
        if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_PAY_LOG_URL"))) {
			jLogUrl = SdkMgr.getInst().getPropStr("JF_PAY_LOG_URL");
		}

        if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OVERSEA_PAY_LOG_URL"))) {
			jLogUrl = SdkMgr.getInst().getPropStr("JF_OVERSEA_PAY_LOG_URL");
		}
        
        saveLogToJF(map, jLogUrl);
    }


    /**
     * Sends an encrypted log, requiring a non-empty gameid, URL and JF_LOG_KEY. The params become
     * JSON, which Crypto.aesEncrypt encrypts with the Base64 form of JF_LOG_KEY as key argument,
     * and the body is gameid plus the Base64 data, queued on "UniSDK" with up to 50 retries.
     */
    public void saveLogToJF(Map<String, Object> params, String logUrl) {
        final String TAG = "UniSDK Base";

        UniSdkUtils.i(TAG, "saveLogToJF, params=" + params);

        if (!params.containsKey("gameid")) {
            UniSdkUtils.e(TAG, "no JF_GAMEID");
            return;
        }
        String gameid = (String) params.get("gameid");
        if (TextUtils.isEmpty(gameid)) {
            UniSdkUtils.e(TAG, "no JF_GAMEID");
            return;
        }

        if (TextUtils.isEmpty(logUrl)) {
            UniSdkUtils.e(TAG, "no JF_OPEN_LOG_URL or JF_PAY_LOG_URL");
            return;
        }

        String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (TextUtils.isEmpty(key)) {
            UniSdkUtils.e(TAG, "no JF_LOG_KEY");
            return;
        }

        JSONObject json = StrUtil.mapToJson(params);
        String strJson = json.toString();

        UniSdkUtils.d(TAG, "saveLogToJF, strJson=" + strJson);

        String base64Key ="", base64Data="";
        try {
            byte[] data = strJson.getBytes("UTF-8");
            base64Key = Base64.encodeToString(key.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] encryptData = Crypto.aesEncrypt(data, base64Key);
            base64Data = Base64.encodeToString(encryptData, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "saveLogToJF, AES encrypt error:" + e);
            return;
        }
        Map<String, String> bodyPairs = new TreeMap();
        bodyPairs.put("gameid", gameid);
        bodyPairs.put("data", base64Data);

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = logUrl;
        item.bSync = true;
        item.leftRetry = 50;
        item.setBody(bodyPairs);
        // Open and pay logs both use this transParam label.
        item.transParam = "JF_PAY_LOG_URL";
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * Client log, turned off by UNISDK_LOG_STATUS 0, with the same URL precedence as the other
     * logs. A valid etc is the starting object and the standard fields are added on top, replacing
     * same-named keys; res_code defaults to 200 only when etc lacks it. It is sent once without
     * retry and carries a signature header when JF_LOG_KEY is set.
     */
    public void saveClientLog(OrderInfo orderInfo, String etc) {

        if (SdkMgr.getInst().getPropInt("UNISDK_LOG_STATUS", 1) == 0) {
            return;
        }

        // "EB" == 1 selects the overseas log host
        String log_url ;
        if (SdkMgr.getInst().getPropInt("EB", -1) == 1){
            log_url = "https://applog.matrix.global-vendor.example/client/sdk/clientlog";
        }else{
            log_url = "https://applog.matrix.vendor.example/client/sdk/clientlog";
        }

        if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL"))) {
            log_url = SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL");
        }
        if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL"))) {
            log_url = SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL");
        }

        JSONObject json = new JSONObject();

        // An invalid etc is logged and the log starts from an empty object.
        if (!TextUtils.isEmpty(etc)) {
            try {
                json = new JSONObject(etc);
            } catch (JSONException e) {
                UniSdkUtils.e("UniSDK Base", "new JSONObject exception:" + e.getMessage());
            }
        }

        try {
            json.put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            json.put("uid", SdkMgr.getInst().getPropStr("UIN"));
            json.put("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));
            json.put("transid", UniSdkUtils.getTransid(myCtx));

            // Order fields only when an order is given; amounts are price times count.
            if (orderInfo != null){
                json.put("goodsid", orderInfo.getProductId());
                json.put("goodsname", orderInfo.getProductName());
                json.put("sn", orderInfo.getOrderId());
                json.put("orderid", orderInfo.getOrderId());
                json.put("consumesn", orderInfo.getSdkOrderId());
                json.put("ordermoney", orderInfo.getProductCurrentPrice() * orderInfo.getCount() + "");
                json.put("currency", orderInfo.getOrderCurrency());
                json.put("paymoney", orderInfo.getProductCurrentPrice() * orderInfo.getCount() + "");
                json.put("paycurrency", orderInfo.getOrderCurrency());
                json.put("orderchannel", orderInfo.getOrderChannel());
                json.put("orderEtc", orderInfo.getOrderEtc());
                json.put("signature", orderInfo.getSignature());
                json.put("webpayment", orderInfo.isWebPayment());
                json.put("orderstatus", orderInfo.getOrderStatus());
            }
            json.put("channel", getChannel());
            json.put("version", getSDKVersion());
            json.put("base_version", SdkMgr.getBaseVersion());
            String udid = SdkMgr.getInst().getUdid();
            json.put("UDID", udid);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            json.put("logtime", dateFormat.format(new Date()));
            json.put("timestamp", dateFormat.format(new Date()));

            if (!json.has("res_code")) {
                json.put("res_code", 200);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.e("UniSDK Base", "saveClientLog fail, JSONException:" + e.getMessage());
            return;
        }

        UniSdkUtils.d("UniSDK Base", String.format("/saveClientLog url=%s, bodyPairs=%s", log_url, json.toString()));

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = log_url;
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(json.toString());
        item.transParam = "JF_CLIENT_LOG_URL";

        String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(key)) {
            Map<String, String> headers = new HashMap<>();
            try {
                headers.put("Gas3-Clientlog-Signature", Crypto.hmacSHA256Signature(key, json.toString()));
            } catch (Exception e) {
                UniSdkUtils.d("UniSDK Base", "hmacSHA256Signature exception:" + e.getMessage());
            }
            item.setHeaders(headers);
        } else {
            UniSdkUtils.d("UniSDK Base", "JF_CLIENT_KEY empty");
        }
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * General SDK preferences, such as the first-open flag.
     */
    protected SharedPreferences getSharedPref() {
        return myCtx.getSharedPreferences("UniSDK",Context.MODE_PRIVATE);
    }

    /**
     * Order bookkeeping for server mode 1, shared by queryMpayResult and ntVerifyOrder.
     */
    protected SharedPreferences getSharedPrefUniSDKServer() {
        return myCtx.getSharedPreferences("UniSDKServer",Context.MODE_PRIVATE);
    }

    /**
     * Creates the protocol manager on first use; a missing uid becomes "default" unless
     * clickCancel is true.
     */
    @Override
    public void ntShowCompactView(boolean clickCancel) {
        if (protocolManager == null) {
            protocolManager = new ProtocolManager((Activity)myCtx);
        }
        String uid = getPropStr("UIN");
        if (!clickCancel && TextUtils.isEmpty(uid)) {
            UniSdkUtils.e("UniSDK Base", "uid is empty");
            uid = "default";
        }
        protocolManager.showProtocol(uid, clickCancel);
    }

    /**
     * Adds one extra login parameter to cachedPropMap, included in the next SAUTH_STR and
     * SAUTH_JSON.
     */
    protected void setJFSauth(String key,String value,boolean t){
        cachedPropMap.put(key, value);
    }
    public Map<String, String> getJfSauthChannelMap(){
        return cachedPropMap;
    }

    /**
     * Adds one extra create-order body field.
     */
    protected void setJFPayMap(String key,String value,boolean t){
        extraStrings.put(key, value);
    }
    /**
     * Default ignores the order and returns the live map of extra fields.
     */
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo){
        return extraStrings;
    }

    /**
     * Fetches the feature list's md5 first; RealNameFeatureCallback gets the feature URL and the
     * listener, and EB 1 picks the alternate host.
     */
    protected void checkRealName(RealNameUpdate.RealNameUpdateListener listener) {
        String featureUrl = (SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://unisdk.update.global-vendor.example/feature/"
                : "https://unisdk.update.vendor.example/feature/") + "all.json";
        String md5Url = featureUrl + ".md5";
        UniSdkUtils.d("UniSDK RealNameUpdate", "feature md5 url:" + md5Url);
        NetUtil.wgetIncludeNewLine(md5Url, new RealNameFeatureCallback(this, featureUrl, true, listener));
    }

    /**
     * Default contributes no extra query-order fields.
     */
    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo){
        return null;
    }

    public void queryMyAccount(){
    }

    public void share(ShareInfo shareInfo){
    }

    public void callbackSuccess(String msg){

    }
    public void callbackFail(String msg){

    }

    public boolean checkArgs(ShareInfo shareInfo){
        return true;
    }

    protected String specialShareChannel(ShareInfo shareInfo){
        return "";
    }

    /**
     * Starts the channel's purchase for the order; reached on the UI thread through onPay once the
     * server order exists.
     */
    public abstract void checkOrder(OrderInfo info);

    // An order the server created is paid through this channel's purchase flow on the UI thread
    void onOrderCreated(OrderInfo orderInfo) {
        postOrderOnUiThread(orderInfo);
    }

    /**
     * Hook between server order creation and checkOrder; the default goes straight to checkOrder.
     */
    protected void onPay(OrderInfo orderInfo) {
        checkOrder(orderInfo);
    }

    public void applyFriend(String invitee) {

    }

    @Override
    public void setDebugMode(boolean dev){

    }

    /**
     * Lifecycle hooks for subclasses, each a no-op by default, reached through the handleOn*
     * methods above.
     */
    public void sdkOnStart() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnCreate(Bundle bundle) {
    }

    public void sdkOnLowMemory() {
    }

    public void sdkOnConfigurationChanged(Configuration newConfig) {
    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnBackPressed() {
    }

    /**
     * Default does not consume key events.
     */
    public boolean sdkOnKeyDown(int keyCode, KeyEvent event){return false;}

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void sdkOnActivityResult(int requestCode, int responseCode, Intent intent) {
    }
    public void sdkOnSaveInstanceState(Bundle outState){

    }
    public void sdkOnRestoreInstanceState(Bundle savedInstanceState){
    }

    public void sdkOnUserLeaveHint() {

    }

    /**
     * Starts the channel SDK; initSdkAt passes the listener that continues the init chain.
     */
    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    /**
     * Called during construction through setCtx, before subclass fields are set.
     */
    @Override
    public abstract String getChannel();

    public abstract String getLoginUid();
    public abstract String getLoginSession();

    /**
     * Empty by default; used in the version properties, the SAUTH sdk_version and the feature file
     * name.
     */
    public String getSDKVersion() {
        return "";
    }

    protected String getChannelID(){
        return null;
    }

    protected String getUniSDKVersion(){
        return "";
    }

    protected void channelSpecialParams(String json) {
    }

    protected void sendProfile(String name, boolean init){
    }
    protected void trackCustomEvent(String event_type, String json){
    }
    protected void flushCustomEvents(){
    }
    protected void collectEvent(String json) {
    }
    protected void gameLoginSuccess() {
    }
    protected void getUsePushNotification(){

    }
    protected void setUsePushNotification(boolean isUse){

    }
    protected void sendLocalNotification(String json){

    }
    protected void cancelLocalNotification(int type) {
    }
    protected void sendPushNotification(String title, List<String> tagList) {

    }

    public boolean hasNotification() {
        return false;
    }

    protected void setZone(String zoneName) {
    }
    protected void doSepcialConfigVal(JSONObject json){

    }

    protected void selectChannelOption(int option){

    }

    public void isDarenUpdated() {

    }
    public void showDaren() {

    }

    protected void connectToChannel() {

    }
    public void disConnectFromChannel() {

    }

    protected boolean hasChannelConnected() {
        return false;
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    protected void showRewardView(List<String> rewardTypes){
    }

    protected void getNotice(boolean isFull){

    }

    public void getAnnouncementInfo() {
    }

    public void antiAddiction(String json){

    }

    protected void queryInventory(){
    }
    protected void queryInventory4PromoCodes(){
    }
    protected void consume(OrderInfo orderInfo) {
    }

    public void querySkuDetails(String type, List<String> skuList) {
    }

    protected void showWeb(String url){
    }

    public void updateApi(String name, String key){

    }

    protected void inviteFriendList(String desc,String btnStr){

    }

    protected void queryInviterList() {
    }

    public void queryFriendList() {

    }

    public void queryFriendListInGame() {

    }

    protected void deleteInviters(List<String> uids) {

    }

    public void queryAvailablesInvitees() {

    }

    public void guestBind() {

    }

    public void switchAccount() {
    }

    public void setUserIdentifier(String identifier) {
    }

    public void moreGame() {
    }

    public void updateAchievement(String achievementId,int pregress) {

    }

    public void displayAchievement() {

    }

    public void displayQuests(int[] questIds) {
    }

    public void updateEvent(String eventID, int count) {

    }

    public void displayLeaderboard(String boardID) {

    }

    protected void showBoard(String boarID, String title, String scoreParams) {

    }

    public void updateRank(String rankID, double score) {

    }

    public void queryRank(QueryRankInfo query){

    }

    public void doSdkRealNameRegister() {

    }

    public void verifyMobile(int operator) {

    }

    /**
     * Guest state is the manager's UNISDK_GUEST_LOGIN_STATE feature.
     */
    protected boolean hasGuestLogined(){
        return SdkMgr.getInst().hasFeature("UNISDK_GUEST_LOGIN_STATE");
    }

    /**
     * Sends {"methodId": "guestNotAllow", "from": <methodId>} through extendFuncCall, e.g.
     * "from":"ntPrePay".
     */
    protected void guestNotAllowCallback(String methodId) {
        extendFuncCall("{\"methodId\": \"guestNotAllow\", \"from\":\"" + methodId + "\"}");
    }

    /**
     * Returns true, after notifying the game, when a guest is logged in; every caller returns at
     * once.
     */
    final boolean rejectIfGuestLogined(String methodId){
        if(hasGuestLogined()){
            guestNotAllowCallback(methodId);
            return true;
        }
        return false;
    }

    public void extendFunc(String esJson) {

    }

    public void extendFunc(String functionName, Object ... args){

    }

    /**
     * Once ready, 2 posts to the GL thread and reads the listener when the task runs; other values
     * call a local copy of the listener on the current thread.
     */
    public void extendFuncCall(final String json) {
       // calls made before the listener is ready are queued
       if (!extendFuncReady) {
           synchronized (orderIds) {
               orderIds.add(json);
           }
       }
        else {
            if (extendFuncListener == null) {
                UniSdkUtils.e2("UniSDK Base", "extendFuncListener is null");
                return;
            }
            // 2: deliver on the GL thread
            if (getPropInt("EXTEND_FUNC_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.d2("UniSDK Base", "runOnGLThread, onExtendFuncCall: json=" + json + ", current thread=" + Thread.currentThread().getId());
                        extendFuncListener.onExtendFuncCall(json);
                    }
                });
            } else {
                UniSdkUtils.d2("UniSDK Base", "runOnUIThread, onExtendFuncCall: json=" + json + ", current thread=" + Thread.currentThread().getId());
                OnExtendFuncListener listener = extendFuncListener;
                if (listener != null) {
                    listener.onExtendFuncCall(json);
                }
            }
        }
    }

    public void removeCheckedOrders(String orderId){

    }

    /**
     * Collects checked orders from pay children first and this instance last; login children are
     * not asked.
     */
    @Override
    public List<OrderInfo> ntGetCheckedOrders() {
        final String TAG = "UniSDK Base";
        List<OrderInfo> orders = new ArrayList<>();
        for (String key : sdkInstMap.keySet()) {
            SdkBase sdkbase = sdkInstMap.get(key);
            List<OrderInfo> orts = sdkbase.getCheckedOrders();
            if (orts != null && !orts.isEmpty()) {
                orders.addAll(orts);
            }
        }
        List<OrderInfo> orf = getCheckedOrders();
        if (orf != null && !orf.isEmpty()) {
            orders.addAll(orf);
        }
        UniSdkUtils.d(TAG, "ntGetCheckedOrders size:" + orders.size());
        return orders;
    }

    /**
     * Default: a new empty list.
     */
    public List<OrderInfo> getCheckedOrders() {
        return new ArrayList<OrderInfo>();
    }

    public void createQRCode(final String url, final int displayWidth , final int displayHeight , final String imgType) {

    }

    public void createQRCode(final String url, final int displayWidth, final int displayHeight, final String imgType, final String payBankIds) {

    }

    public void scannerQRCode(final String url){

    }

    @Override
    public boolean isCCRecording() {
        return false;
    }

    @Override
    public boolean isCCRecordMic() {
        return false;
    }

    public void ccStopService() {

    }

    public void ccStartService() {

    }

    @Override
    public void ntvGenericFunctionCall(String functionName) {
    }

    public boolean openExitView() {
        return false;
    }

    public void openPauseView(){}

    public void openGmView(){}
    public void openNearby(){}
    public void prePay(){}

    public void presentQRCodeScanner(String imageUrl, int imagePosition){

    }
    public void presentQRCodeScanner(){

    }

    public void showFAQs(){

    }

    public void showConversation() {

    }

    /**
     * PROTOCOL_FINISH_CALLER_THREAD 2 selects the GL thread; otherwise the listener runs on the
     * current thread.
     */
    public void protocolFinish(final int type) {
        if (protocolFinishListener != null){
            // 2: deliver on the GL thread
            if (getPropInt("PROTOCOL_FINISH_CALLER_THREAD", 1) == 2 ){
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "runOnGLThread, protocolFinish: code=" + type + ", current thread=" + Thread.currentThread().getId());
                        protocolFinishListener.onProtocolFinish(type);
                    }
                });

            } else {
                UniSdkUtils.i("UniSDK Base", "runOnUIThread, protocolFinish: code=" + type + ", current thread=" + Thread.currentThread().getId());
                protocolFinishListener.onProtocolFinish(type);
            }
        }else {
            UniSdkUtils.e("UniSDK Base", "OnProtocolFinishListener not set");
        }
    }

    @Override
    public void setOnProtocolFinishListener(OnProtocolFinishListener listener, int t) {
        protocolFinishListener = listener;
        setPropInt("PROTOCOL_FINISH_CALLER_THREAD", t);
    }

    @Override
    public void ntOpenEchoes() {
        SDKEchoes.getInstance().ntOpenEchoes();
    }

    /**
     * A null context drops the call; otherwise ExtendFuncTask runs on the UI thread with the
     * caller's thread id.
     */
    @Override
    public void ntExtendFunc(final String esJson) {
        if (myCtx == null) {
            UniSdkUtils.d("UniSDK Base", "call ntExtendFunc(json), myCtx null");
        } else {
            final long threadid = Thread.currentThread().getId();
            ( (Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.d("UniSDK Base", "call ntExtendFunc(json), curtrent thread=" + threadid + "|UIThread=" + Thread.currentThread().getId());
                    new ExtendFuncTask(SdkBase.this, threadid, esJson).run();
                }
            });
        }
    }

    /**
     * Same as the JSON variant, with the function name and arguments captured.
     */
    @Override
    public void ntExtendFunc(final String functionName, final Object ... args) {
        if (myCtx == null) {
            UniSdkUtils.d("UniSDK Base", "call ntExtendFunc(json, objects), myCtx null");
        } else {
            final long threadid = Thread.currentThread().getId();
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.d("UniSDK Base", "call ntExtendFunc(json, objects), curtrent thread=" + threadid + "|UIThread=" + Thread.currentThread().getId());
                    new ExtendFuncArgsTask(SdkBase.this, threadid, functionName, args).run();
                }
            });
        }
    }

    /**
     * EXTEND_FUNC_CALLER_THREAD decides how extendFuncCall delivers.
     */
    @Override
    public void setExtendFuncListener(OnExtendFuncListener listener, int t) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setExtendFuncListener(listener, t);
        }
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setExtendFuncListener(listener, t);
        }
        extendFuncListener = listener;
        setPropInt("EXTEND_FUNC_CALLER_THREAD", t);
    }

    /**
     * RemoveCheckedOrdersTask runs on the UI thread with the caller's thread id.
     */
    @Override
    public void ntRemoveCheckedOrders(final String params) {
        final long threadid = Thread.currentThread().getId();
        ( (Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "ntRemoveCheckedOrders,curtrent thread=" + threadid + "|UIThread=" + Thread.currentThread().getId());
                new RemoveCheckedOrdersTask(SdkBase.this, threadid, params).run();
            }
        });
    }

    /**
     * Every pay child, then this instance, gets the request on the UI thread.
     */
    @Override
    public void ntCreateQRCode(final String url, final int displayWidth , final int displayHeight , final String imgType) {
        final long threadid = Thread.currentThread().getId();
        ( (Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "cur thread:" + threadid + ",ui thread:" + Thread.currentThread().getId());
                for (String key : sdkInstMap.keySet()) {
                    SdkBase sdkgame = sdkInstMap.get(key);
                    sdkgame.createQRCode(url, displayWidth, displayHeight, imgType);
                }
                createQRCode(url, displayWidth, displayHeight, imgType);
            }
        });
    }

    /**
     * Same order as the four-argument variant, passing the bank ids along.
     */
    @Override
    public void ntCreateQRCode(final String url, final int displayWidth , final int displayHeight , final String imgType, final String payBankIds) {
        final long threadid = Thread.currentThread().getId();
        ( (Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "cur thread:" + threadid + ",ui thread:" + Thread.currentThread().getId());
                for (String key : sdkInstMap.keySet()) {
                    SdkBase sdkgame = sdkInstMap.get(key);
                    sdkgame.createQRCode(url, displayWidth, displayHeight, imgType, payBankIds);
                }
                createQRCode(url, displayWidth, displayHeight, imgType, payBankIds);
            }
        });
    }

    /**
     * Every pay child, then this instance, gets the scan request on the UI thread.
     */
    @Override
    public void ntScannerQRCode(final String json){
        final long threadid = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "cur thread:" + threadid + ",ui thread:" + Thread.currentThread().getId());
                for (String key : sdkInstMap.keySet()) {
                    SdkBase sdkgame = sdkInstMap.get(key);
                    sdkgame.scannerQRCode(json);
                }
                scannerQRCode(json);
            }
        });
    }

    /**
     * Platform code "ad", part of FULL_UIN and the SAUTH username.
     */
    @Override
    public String getPlatform(){
        return "ad";
    }

    /**
     * Defaults: bound, auth type 1, named "native".
     */
    @Override
    public boolean isBinded(String nChannelType){
        return true;
    }

    @Override
    public int getAuthType(){
        return 1;
    }

    @Override
    public String getAuthTypeName(){
        return "native";
    }

    public void setFloatBtnVisible(boolean isVisible) {
    }
}
