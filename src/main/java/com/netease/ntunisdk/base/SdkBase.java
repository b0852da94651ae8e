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

public abstract class SdkBase implements GamerInterface, SurfaceHolder.Callback {

    public static final String HTTP_QUEUE_UNISDK = "UniSDK";
    public static final int DRPF_SUCCESS = 0;
    public static final int DRPF_ERR_NO_PROJECT = 1;
    public static final int DRPF_ERR_NO_SOURCE = 2;
    public static final int DRPF_ERR_NO_TYPE = 3;
    public static final int DRPF_ERR_JSON = 4;
    public static final int DRPF_ERR_INVALID_INPUT_JSON = 5;

    protected static final int SDK_MODE_GAMESERVER = 0;
    protected static final int SDK_MODE_NO_GAMESERVER = 1;

    protected Context myCtx = null;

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

    public SdkBase(Context context)
    {
        setCtx(context);
    }

    private GLSurfaceView glSurfaceView = null;
    private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<>();
    private boolean glTaskPending = false;

    protected void runOnGLThread(Runnable runnable)
    {
        // While a surface exists the task goes straight to the GL thread. Otherwise it waits in
        // runnableQueue until surfaceChanged runs after a new surfaceCreated.
        if(glTaskPending)
        {
            glSurfaceView.queueEvent(runnable);
        }
        else{
            runnableQueue.add(runnable);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(glTaskPending)
        {
            // Runnables queued while no GL surface existed are handed to the GL thread here, in
            // the order they were added. This happens only once glTaskPending is set, so a change
            // before surfaceCreated leaves them waiting.
            Iterator<Runnable> it = runnableQueue.iterator();
            while(it.hasNext())
            {
                Runnable runnable = it.next();
                glSurfaceView.queueEvent(runnable);
            }
            // Clearing after the loop keeps each runnable from being posted twice on a later
            // surfaceChanged. A runnable added by another thread between the loop and the clear is
            // dropped unposted.
            runnableQueue.clear();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only this flag lets runOnGLThread post directly. Queued tasks still wait for
        // surfaceChanged, which follows creation.
        glTaskPending = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, new tasks are buffered again, so nothing is posted to a view whose surface
        // is gone.
        glTaskPending = false;
    }

    // 向计费服务器创建订单
    static void createOrder(SdkBase base, OrderInfo info) {
        UniSdkUtils.i("UniSDK Base", "createOrder");
        String url = base.getPropStr("UNISDK_CREATEORDER_URL");
        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_CREATEORDER_URL is empty");
            // Status 3 marks the order as failed. The order is reported through checkOrderDone
            // without any network request.
            info.setOrderStatus(3);
            info.setOrderErrReason("create order fail");
            base.checkOrderDone(info);
            return;
        }
        String uin = base.getPropStr("UIN");
        // A UIN of "0" is treated the same as an empty one, and GAS3_UID is used instead.
        String uid = TextUtils.isEmpty(uin) || "0".equals(uin) ? base.getPropStr("GAS3_UID") : uin;
        String roleId = base.getPropStr("USERINFO_UID");
        String serverId = base.getPropStr("USERINFO_HOSTID");
        String roleName = base.getPropStr("USERINFO_NAME");
        String roleLevel = base.getPropStr("USERINFO_GRADE");
        String extInfo = base.getPropStr("UNISDK_EXT_INFO");
        // If USERINFO_AID is unset this becomes "-1" rather than an empty string.
        String aid = "" + base.getPropInt("USERINFO_AID", -1);
        String qrCodeParams = info.getQrCodeParams();
        if (!TextUtils.isEmpty(qrCodeParams)) {
            UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);
            try {
                // When QR code parameters are present, they replace the role fields read from
                // local properties. A missing key becomes "" through optString. If the JSON fails
                // to parse, the property values are kept.
                JSONObject object = new JSONObject(qrCodeParams);
                uid = object.optString("UIN");
                roleId = object.optString("USERINFO_UID");
                serverId = object.optString("USERINFO_HOSTID");
                roleName = object.optString("USERINFO_NAME");
                // An AID of 0 or an absent AID in the QR parameters leaves the property-derived
                // aid in place.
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
        // Values already set on the order take priority over derived ones. Empty fields on the
        // order are filled in, so the order and the request body end up agreeing.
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
            // The order's user name holds the role id, not roleName. roleName is sent separately
            // as "rolename".
            info.setUserName(roleId);
        } else {
            roleId = info.getUserName();
        }
        // TreeMap keeps the body keys sorted, so the logged key list is always in the same order.
        Map<String, String> map = new TreeMap<>();
        String payChannel = base.getPayChannelByPid(info.getProductId());
        UniSdkUtils.d("UniSDK Base", "paychannel=" + payChannel);
        map.put("paychannel", payChannel);
        map.put("uid", uid);
        map.put("loginchannel", currentLoginChannel());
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
        // Seconds since the epoch, cast to int, so the value wraps after 2038.
        map.put("timestamp", "" + (int) (System.currentTimeMillis() / 1000L));
        String jfExtInfo = info.getJfExtInfo();
        map.put("privateparam",
                TextUtils.isEmpty(jfExtInfo) ? base.getPropStr("UNISDK_SERVER_PRIVATEPARAM") : jfExtInfo);
        map.put("extparam", base.getPropStr("UNISDK_SERVER_EXTPARAM"));
        map.put("ext_info", extInfo);
        String appChannel = base.getAppChannel();
        String platform = base.getPlatform();
        if (info.isWebPayment()) {
            appChannel = base.getPropStr("SOURCE_APP_CHANNEL");
            platform = base.getPropStr("SOURCE_PLATFORM");
        }
        // Web payments report the channel and platform the payment came from. A missing value is
        // sent as "" instead of being left out.
        map.put("source_app_channel", TextUtils.isEmpty(appChannel) ? "" : appChannel);
        map.put("source_platform", TextUtils.isEmpty(platform) ? "" : platform);
        if ("wo_app".equals(payChannel)) {
            UniSdkUtils.i("UniSDK Base", "extra pair for wo_app");
            map.put("feename", info.getProductName());
            String sdkPid = (String) info.getSdkPids().get(payChannel);
            // Only a comma-separated pid yields a serviceid, which is its first segment. A pid
            // without a comma sends no serviceid.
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
            // For zqgame the sessionid field carries CPID, and rolename is overwritten with the
            // manager's property value.
            map.put("rolename", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
        }
        // Merge order matters. Later sub-SDK maps overwrite earlier keys, and the merged map
        // overwrites any base field of the same name, including uid or timestamp. If the base map
        // is null, the first non-null sub-SDK map is used and then mutated by later putAll calls.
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
        // CreateOrderCallback.
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(map);
        // The body is signed or encrypted with UNISDK_SERVER_KEY. transParam names the URL
        // property so the callback can identify the request.
        item.keyRSA = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
        item.transParam = "UNISDK_CREATEORDER_URL";
        item.callback = new CreateOrderCallback(base, info);
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private static int initCounter = 0;

    private ProtocolManager protocolManager;
    private long baseTime;
    long startTime;
    long endTime;
    private long lastTime;
    long beginTime;
    private long finishTime;
    String cachedString;

    Map<String, String> extraParams = new HashMap<>();

    protected Map<String, SdkBase> sdkInstMap = new HashMap<>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<>();
    private List<String> initedChannels = new ArrayList<>();
    private Map<String, String> extraStrings = new HashMap<String, String>();//额外的string


    private Map<String, String> cachedPropMap = new HashMap<>();
    private OnProtocolFinishListener protocolFinishListener = null;
    private boolean extendFuncReady = false;

    private List<String> orderIds = new ArrayList<String>();

    private HTTPCallback httpCallback = new HttpResultFilter(this);

    private Hashtable<String, String> propCache = new Hashtable<>();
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

    protected static final String UNISDK_FIRST_OPEN = "UniSDK_FirstOpen";

    protected final static String ORDERS_CREATED_PREFIX = "OrdersCreated_";
    protected final static String ORDERS_ENCRYPTED_PREFIX = "OrdersEncrypted_";
    /**
     * Time to live in seconds: 7 * 24 * 3600 = 604800, which is one week.
     */
    protected static final long ORDER_TTL = 7 * 24 * 3600;

}
