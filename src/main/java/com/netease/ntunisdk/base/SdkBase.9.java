package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for channel SDK adapters. Most hooks are empty defaults that a channel overrides; the
 * nt* entry points fan calls out to child instances in sdkInstMap and then run on this instance.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    private ProtocolManager protocolHelper;
    protected Context myCtx = null;
    OnLeaveSdkListener leaveSdkListener = null;
    OnContinueListener continueListener = null;
    QueryRankListener queryRankListener = null;
    OnShareListener shareListener = null;
    OnExtendFuncListener extendFuncListener = null;

    /**
     * Child SDK instances keyed by name. The ntCreateQRCode, ntScannerQRCode, ntGetCheckedOrders
     * and setExtendFuncListener methods walk this map, so each child sees the call before this
     * instance does.
     */
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    /**
     * Login-only child instances. Of the fan-out paths shown, only setExtendFuncListener reaches
     * them.
     */
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    private Map<String, String> cachedPropMap = new HashMap();

    private Map<String, String> extraStrings = new HashMap();
    private OnProtocolFinishListener protocolFinishListener = null;

    private boolean extendFuncReady = false;
    /**
     * Despite its name, this list buffers extendFuncCall JSON payloads raised while
     * extendFuncReady is false. The code shown only ever adds to it under its own lock.
     */
    private List<String> orderIds = new ArrayList<String>();

    /**
     * Encrypts params as JSON with AES under JF_LOG_KEY and queues one POST of {gameid, data} to
     * logUrl. It returns silently, after logging an error, when gameid, logUrl or the key is empty
     * or the encryption throws.
     */
    public void saveLogToJF(Map<String, Object> params, String logUrl) {
        final String TAG = "UniSDK Base";

        UniSdkUtils.i(TAG, "saveLogToJF, params=" + params);

        // A missing "gameid" key and an empty value are checked separately. The get() cast to
        // String would throw ClassCastException if the value were not a String.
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
            // The AES key handed to Crypto is the Base64 text of the raw key bytes, not the raw
            // key. Changing this encoding changes the ciphertext, so the receiving side must match
            // it.
            base64Key = Base64.encodeToString(key.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] encryptData = Crypto.aesEncrypt(data, base64Key);
            base64Data = Base64.encodeToString(encryptData, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "saveLogToJF, AES encrypt error:" + e);
            return;
        }
        // TreeMap keeps the body keys sorted, so "data" is written before "gameid".
        Map<String, String> bodyPairs = new TreeMap();
        bodyPairs.put("gameid", gameid);
        bodyPairs.put("data", base64Data);

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = logUrl;
        // item.bSync and leftRetry are read by HTTPQueue. Pay logs get 50 retries, while client
        // logs below get 0, so a failed client log is not resent.
        item.bSync = true;
        item.leftRetry = 50;
        item.setBody(bodyPairs);
        item.transParam = "JF_PAY_LOG_URL";
        // checkResend runs before the new item is queued, so entries left over from earlier runs
        // are handled before this one.
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * Builds a client log record from the etc JSON, the global props and an optional order, then
     * queues one POST. UNISDK_LOG_STATUS == 0 turns this off entirely.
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

        // The URL overrides are applied in order and each replaces the one before. A non-empty
        // JF_OVERSEA_CLIENT_LOG_URL wins over JF_CLIENT_LOG_URL, which wins over the EB-based
        // default.
        if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL"))) {
            log_url = SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL");
        }
        if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL"))) {
            log_url = SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL");
        }

        JSONObject json = new JSONObject();

        // If etc is not valid JSON, the error is logged and the record starts empty rather than
        // aborting. When etc parses, fields it shares with the keys written below are overwritten
        // by them.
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

            if (orderInfo != null){
                json.put("goodsid", orderInfo.getProductId());
                json.put("goodsname", orderInfo.getProductName());
                json.put("sn", orderInfo.getOrderId());
                json.put("orderid", orderInfo.getOrderId());
                json.put("consumesn", orderInfo.getSdkOrderId());
                // ordermoney and paymoney are both unit price times count, turned into text. For
                // example, a price of 6.0 with a count of 2 gives "12.0". The form of the number
                // depends on the return type of getProductCurrentPrice.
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
            // logtime and timestamp come from two separate new Date() calls, so they can differ by
            // a second at a boundary. Both use the device's default time zone.
            json.put("logtime", dateFormat.format(new Date()));
            json.put("timestamp", dateFormat.format(new Date()));

            // res_code defaults to 200 only when the caller's etc did not supply one.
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
        // The body is the JSON text. The signature header below is computed over that same string,
        // so the JSON must not be changed between the two steps.
        item.setBody(json.toString());
        item.transParam = "JF_CLIENT_LOG_URL";

        String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(key)) {
            Map<String, String> headers = new HashMap<>();
            try {
                // If signing throws, the exception is only logged and an empty header map is still
                // set, so the request is sent unsigned.
                headers.put("Gas3-Clientlog-Signature", Crypto.hmacSHA256Signature(key, json.toString()));
            } catch (Exception e) {
                UniSdkUtils.d("UniSDK Base", "hmacSHA256Signature exception:" + e.getMessage());
            }
            item.setHeaders(headers);
        } else {
            // The message says JF_CLIENT_KEY, but the key actually checked is JF_LOG_KEY.
            UniSdkUtils.d("UniSDK Base", "JF_CLIENT_KEY empty");
        }
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    protected SharedPreferences getSharedPref() {
        return myCtx.getSharedPreferences("UniSDK",Context.MODE_PRIVATE);
    }

    protected SharedPreferences getSharedPrefUniSDKServer() {
        return myCtx.getSharedPreferences("UniSDKServer",Context.MODE_PRIVATE);
    }

    /**
     * Creates the ProtocolManager lazily on first use, which needs myCtx to be an Activity. An
     * empty UIN is replaced by "default" only when clickCancel is false.
     */
    @Override
    public void ntShowCompactView(boolean clickCancel) {
        if (protocolHelper == null) {
            protocolHelper = new ProtocolManager((Activity)myCtx);
        }
        String uid = getPropStr("UIN");
        if (!clickCancel && TextUtils.isEmpty(uid)) {
            UniSdkUtils.e("UniSDK Base", "uid is empty");
            uid = "default";
        }
        protocolHelper.showProtocol(uid, clickCancel);
    }

    /**
     * The third argument is ignored; the value simply goes into cachedPropMap.
     * getJfSauthChannelMap returns that live map itself, not a copy.
     */
    protected void setJFSauth(String key,String value,boolean t){
        cachedPropMap.put(key, value);
    }
    public Map<String, String> getJfSauthChannelMap(){
        return cachedPropMap;
    }

    /**
     * The third argument is ignored. getJfPaylMap returns the live extraStrings map whatever order
     * is passed in.
     */
    protected void setJFPayMap(String key,String value,boolean t){
        extraStrings.put(key, value);
    }
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo){
        return extraStrings;
    }

    /**
     * Fetches the .md5 of the feature all.json first. RealNameFeatureCallback is given the JSON
     * URL for the step that follows.
     */
    protected void checkRealName(RealNameUpdate.RealNameUpdateListener listener) {
        String featureUrl = (SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://unisdk.update.global-vendor.example/feature/"
                : "https://unisdk.update.vendor.example/feature/") + "all.json";
        String md5Url = featureUrl + ".md5";
        UniSdkUtils.d("UniSDK RealNameUpdate", "feature md5 url:" + md5Url);
        NetUtil.wgetIncludeNewLine(md5Url, new RealNameFeatureCallback(this, featureUrl, true, listener));
    }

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

    public abstract void checkOrder(OrderInfo info);

    public void applyFriend(String invitee) {

    }

    @Override
    public void setDebugMode(boolean dev){

    }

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

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    @Override
    public abstract String getChannel();

    public abstract String getLoginUid();
    public abstract String getLoginSession();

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

    protected boolean hasGuestLogined(){
        return SdkMgr.getInst().hasFeature("UNISDK_GUEST_LOGIN_STATE");
    }

    /**
     * Reports the refusal through extendFuncCall with methodId "guestNotAllow". methodId is put
     * into the JSON text without escaping, so a value containing a quote yields invalid JSON.
     */
    protected void guestNotAllowCallback(String methodId) {
        extendFuncCall("{\"methodId\": \"guestNotAllow\", \"from\":\"" + methodId + "\"}");
    }

    /**
     * Returns true, after sending the guest callback, when the guest-login feature flag is set;
     * callers should then stop.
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
     * Until extendFuncReady is set, payloads are only buffered. Once it is set, a null listener
     * drops the payload with an error log.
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
                // The listener is copied into a local so a concurrent reset to null between the
                // check and the call cannot cause an NPE on this path. The GL-thread path above
                // reads the field again when it runs.
                OnExtendFuncListener listener = extendFuncListener;
                if (listener != null) {
                    listener.onExtendFuncCall(json);
                }
            }
        }
    }

    public void removeCheckedOrders(String orderId){

    }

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
     * Without a listener the event is only logged, not queued. Thread choice follows
     * PROTOCOL_FINISH_CALLER_THREAD, where 2 means the GL thread and anything else means the
     * caller's thread.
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
     * Posts to the UI thread, which requires myCtx to be an Activity. When myCtx is null the call
     * is dropped with only a debug log.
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
                    extendFunc(esJson);
                }
            });
        }
    }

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
                    extendFunc(functionName, args);
                }
            });
        }
    }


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

    @Override
    public void ntRemoveCheckedOrders(final String params) {
        final long threadid = Thread.currentThread().getId();
        ( (Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "ntRemoveCheckedOrders,curtrent thread=" + threadid + "|UIThread=" + Thread.currentThread().getId());
                removeCheckedOrders(params);
            }
        });
    }

    @Override
    public void ntCreateQRCode(final String url, final int displayWidth , final int displayHeight , final String imgType) {
        final long threadid = Thread.currentThread().getId();
        ( (Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "cur thread:" + threadid + ",ui thread:" + Thread.currentThread().getId());
                // Every child gets the call first, then this instance. Each child's own
                // createQRCode fans out again only if it overrides it to do so.
                for (String key : sdkInstMap.keySet()) {
                    SdkBase sdkgame = sdkInstMap.get(key);
                    sdkgame.createQRCode(url, displayWidth, displayHeight, imgType);
                }
                createQRCode(url, displayWidth, displayHeight, imgType);
            }
        });
    }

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

    @Override
    public String getPlatform(){
        return "ad";
    }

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
