package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	
	protected Context myCtx = null;

	OnLoginDoneListener loginDoneListener = null;
	
	OnOrderCheckListener orderListener = null;
	
	OnOrderCheckListener orderCheckListener = null; //用于游戏方侧查单
	
	OnLogoutDoneListener logoutListener = null;
	
	OnLeaveSdkListener leaveSdkListener = null;
	
	OnContinueListener continueListener = null;

	OnReceiveMsgListener receiveMsgListener = null;
	
	OnExitListener exitListener = null;
	
	QueryRankListener queryRankListener = null;
	
	OnControllerListener controllerListener = null;

	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();

	private long checkOrderStartTime;

	// 中国移动通道，getChannelByImsiEx 在需要时直接返回该值
	String cmccChannel;

	/**
	 * 在UI线程中执行OrderCheck
	 */
	private void runOrderCheckOnUiThread(OrderInfo orderInfo, boolean check)
	{
		// The id recorded here belongs to the calling thread, not the UI thread where the runnable
		// will run.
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

	static String getSdkMgrChannel()
	{
		return SdkMgr.getInst().getChannel();
	}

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
		for (String channel : sdkInstMap.keySet()) {
			if (isTelecomChannel(channel)) {
				telecomInstCnt++;
			}
		}
		if (isTelecomChannel(getChannel())) {
			telecomInstCnt++;
		}
		UniSdkUtils.i("UniSDK Base", "telecomInstCnt: " + telecomInstCnt);

		// Returns the first pid channel that has a loaded instance. A telecom channel is accepted
		// only when it is the single telecom channel, when it is validated, or when its HAS_3N is
		// 1. Because sdkPids order decides the result, a map without an ordering makes the choice
		// arbitrary.
		for (String channel : sdkPids.keySet()) {
			SdkBase sdkInst = sdkInstMap.get(channel);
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
			// When needsCmccPayType is true, cmccChannel is returned as it stands, even if null.
			if (needsCmccPayType()) {
				return cmccChannel;
			}
			// mm_10086 is preferred over g_10086 when both are present, and it is also the default
			// when neither is.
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
		// Status codes 1, 2 and 10 report detect-event 39 and write the JF pay log; every other
		// status reports event 9.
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
		// A null myCtx casts to a null Activity without error, so this null check does work; any
		// other non-Activity context would throw ClassCastException here.
		Activity activity = (Activity) myCtx;
		if (activity == null) {
			UniSdkUtils.e("UniSDK Base", "ntSetFloatBtnVisible myCtx is null");
			return;
		}
		activity.runOnUiThread(new FloatBtnVisibleRunnable(visible));
	}
	
	private static int initState = 0;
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

		// Starts as an empty map so a failed decode below never leaves it null, although that path
		// returns anyway.
		Map<String, Object> orders_created = new TreeMap<String, Object>();
		try {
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
			// Each key of OrdersCreated_ is "roleid,sn" and is also the preference key under which
			// queryMpayResult stored the AES-encrypted order blob; only entries whose blob is
			// still present are sent.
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
		// The counter wraps from 999 back to 0 so the suffix always fits three digits; two calls
		// in the same millisecond still get distinct privateparam values, e.g. "1700000000000_007"
		// and "1700000000000_008".
		if (++initState >= 1000) {
			initState = 0;
		}
		String now = String.valueOf(System.currentTimeMillis());
		now += "_" + String.format("%03d", initState);

		bodyPairs.put("roleid", current_uid);
		bodyPairs.put("orderinfo", ordersJson);
		// The value is the stored OrdersEncrypted_ string exactly as written by queryMpayResult,
		// already RSA-encrypted, so it is sent on without being decoded here.
		bodyPairs.put("encrypted", strJson);
		bodyPairs.put("privateparam", now);

		HTTPQueue.QueueItem queueItem = HTTPQueue.NewQueueItem();
		queueItem.method = "POST";
		queueItem.url = QUERYORDER_URL;
		queueItem.bSync = true;
		queueItem.setBody(bodyPairs);
		queueItem.keyRSA = strServerPublicKey;
		// No retry: the request reports orders to be consumed, and only a log line is written on
		// either outcome.
		queueItem.leftRetry = 0;

		queueItem.transParam = now;
		queueItem.callback = new HTTPQueue.OnCompleteCallback(){
			@Override
			public void onComplete(HTTPQueue httpQueue, String strEncrypted, String transParam)
			{
				UniSdkUtils.i("UniSDK Base", "ntVerifyOrder, callback=" + transParam + ", encrypted=" + strEncrypted);
			}

			@Override
			public void onError(HTTPQueue httpQueue, int errCode, String strEncrypted, String transParam)
			{
				UniSdkUtils.e("UniSDK Base", "ntVerifyOrder, callback," + errCode + ", transParam=" + transParam + ", encrypted=" + strEncrypted);
			}
		};

		HTTPQueue.getInstance("PAY").addItem(queueItem);
	}

	
	/**
	 * 供各渠道调用，以响应模式处理checkOrder
	 */
	public void checkOrderDone(final OrderInfo orderInfo) {

		checkOrderStartTime = System.currentTimeMillis();

		JSONObject extraJson = new JSONObject();
		try {
			extraJson.putOpt("step", "checkOrderDone_call");
		} catch (JSONException e) {
			UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
		}

		saveClientLog(orderInfo, extraJson.toString());
		
		// The client log is saved before this check, so it is written even when no listener is
		// set.
		if (orderListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnOrderCheckListener not set");
			return;
		}

		int status = orderInfo.getOrderStatus();
		// The status values 2, 1 and 10 decide which detect event is reported, and the pay log is
		// saved only for them.
		if (2 == status || 1 == status || 10 == status) {
			uploadDetectData(getDetectData(39, status, orderInfo.getOrderErrReason()));
			saveLogToJFOnPay(orderInfo);
		} else {
			uploadDetectData(getDetectData(9, status, orderInfo.getOrderErrReason()));
		}

		// The GAS3 query replaces queryMpayResult: with UNISDK_JF_GAS3 set, or for a web payment
		// with UNISDK_JF_GAS3_WEB set, the order is never sent to the UniSDK server query.
		if(SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3") ||
				orderInfo.isWebPayment() && SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB")) {
			new JfGas((SdkBase) SdkMgr.getInst()).queryOrder(orderInfo);
		} else {
			if (orderInfo.isWebPayment() || SdkMgr.getInst().hasFeature("REQUEST_UNISDK_SERVER")) {
				queryMpayResult(orderInfo);
			}
		}

		// The game-side listener is notified before the main listener. With ORDER_CALLER_THREAD
		// set to 2, both are only queued on the GL thread, so their order there depends on the GL
		// queue.
		if (orderCheckListener != null) {
			if(getPropInt("ORDER_CALLER_THREAD", 1)== 2) {
				runOnGLThread(new OrderCheckDoneTask(orderInfo));
			} else {
				orderCheckListener.orderCheckDone(orderInfo);
			}
		}

		if(getPropInt("ORDER_CALLER_THREAD", 1)== 2){
			runOnGLThread(new OrderListenerCheckDoneTask(orderInfo));
			return;
		}

		orderListener.orderCheckDone(orderInfo);
	}
	
	/**
	 * 将订单信息存入SharedPreferences，并从服务端查询订单
	 */
	private void queryMpayResult(OrderInfo orderInfo) {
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
    	String paychannel = SdkMgr.getInst().getPayChannelByPid(pid);
		
		Map<String, String> bodyPairs = new TreeMap<String, String>();

		String uin = SdkMgr.getInst().getPropStr("UIN");
		// A UIN of "0" counts as not logged in, the same as an empty one, and GAS3_UID is used in
		// its place.
		if (TextUtils.isEmpty(uin) || "0".equals(uin))
		{
			uin = getPropStr("GAS3_UID");
		}
		String roleid = SdkMgr.getInst().getPropStr("USERINFO_UID");
		String qrCodeParams = orderInfo.getQrCodeParams();
		// Values from the QR code override both the UIN and the role id; if the JSON fails to
		// parse, the values read earlier are kept.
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
		// A uid or user name already set on the order wins over the values found above; otherwise
		// the order takes them, so the request and the order agree.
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
		long now = System.currentTimeMillis() / 1000L;
		bodyPairs.put("timestamp", "" + now);
		// getPayChannelByPid must not return null here, because contains would throw.
		if(paychannel.contains("google_play")){
			bodyPairs.put("receipt", Base64.encodeToString(orderInfo.getOrderEtc().getBytes(), Base64.DEFAULT));
			bodyPairs.put("sign", orderInfo.getSignature());
		}

		Map<String, String> jfBodyPairs = getJfQueryOrderlMap(orderInfo);

		// Maps from the channel instances are merged over this instance's map, and a later key
		// replaces an earlier one; the merged pairs then overwrite any same-named entry in
		// bodyPairs.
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

		if (jfBodyPairs != null && !jfBodyPairs.isEmpty()) {
			Set<String> keys = jfBodyPairs.keySet();
			for (String key : keys) {
				bodyPairs.put(key, jfBodyPairs.get(key));
			}
		}


		int sdkmode = SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE", 0);
		if (1 == sdkmode)
		{
			if (TextUtils.isEmpty(strServerPublicKey))
			{
				UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_SERVER_KEY is empty");
				return;
			}

			bodyPairs.put("sdkmode", ""+sdkmode);

			String SdkKey = Crypto.genAESKey();
			bodyPairs.put("sdkkey", SdkKey);
			
			// This "roleid,sn" key ties together three stores: an entry in OrdersCreated_, an
			// entry in the RSA-encrypted cgos map, and its own preference holding the AES blob;
			// ntVerifyOrder relies on all three using the same form.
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
			orders_created.put(keyRoleSn, "");
			
			String OrdersCreated = StrUtil.mapToJson(orders_created).toString();
			UniSdkUtils.d("UniSDK Base", "orders_created=" + OrdersCreated);
			
			String str_OrdersCreated = Base64.encodeToString(OrdersCreated.getBytes(), Base64.DEFAULT);
			
			//当前uid下的限额订单信息
			String ordersEncrypted = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + roleid, "");
			Map<String, Object> cgos = new TreeMap<String, Object>();
			if (!TextUtils.isEmpty(ordersEncrypted))
			{
				// The previously saved ciphertext is nested as a value, so each new RSA blob wraps
				// the older ones and carries the whole order history for this role.
				cgos.put("encrypted", ordersEncrypted);  //取出已保存的额度信息
			}
			cgos.put(keyRoleSn, SdkKey);  //本次上报的sn
			
			String jsonCgo = StrUtil.mapToJson(cgos).toString();
			//计算出限额信息的密文
			String str_jsonCgo;
			try {
				// If encryption fails, nothing below is committed and the query request is not
				// sent, so stored order state stays as it was.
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
			
			// All three values are committed together, after both encryptions have succeeded, so
			// OrdersCreated_ never names a key whose AES blob was not written.
			SharedPreferences.Editor edit = getSharedPrefUniSDKServer().edit();
			edit.putString("OrdersCreated_" + roleid, str_OrdersCreated);
			edit.putString("OrdersEncrypted_" + roleid, str_jsonCgo);
			edit.putString(keyRoleSn, str_AESjson_cgo_sn);  //key值包括roleid和sn
			edit.commit();
		}
		
		UniSdkUtils.d("UniSDK Base", String.format("/queryorder url=%s, bodyPairs=%s", QUERYORDER_URL, bodyPairs));
		
        HTTPQueue.QueueItem queueItem = HTTPQueue.NewQueueItem();
		queueItem.method = "POST";
    	queueItem.url = QUERYORDER_URL;
    	queueItem.bSync = true;
    	// Up to 50 resends; checkResend runs first so that any pending items in the PAY queue are
    	// handled before this one is queued.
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
		((Activity)myCtx).runOnUiThread(new LogoutTask());
	}

	public void logoutDone(int errCode) {
		// The GAS token is cleared before the listener is notified, even when no listener is set.
		setPropStr("UNISDK_JF_GAS_TOKEN", "");
		if (logoutListener != null) {
			if(getPropInt("LOGOUT_CALLER_THREAD", 1)== 2) {
				runOnGLThread(new LogoutDoneTask(errCode));
			} else {
				logoutListener.logoutDone(errCode);
			}
		} else {
			UniSdkUtils.e("UniSDK Base", "OnLogoutDoneListener not set");
		}
	}
	
	public void onReceivedNotificationDone() {
		UniSdkUtils.d("UniSDK Base", "onReceivedNotificationDone");
		if (receiveMsgListener == null) {
			UniSdkUtils.d("UniSDK Base", "receiveMsgListener null");
			return;
		}
		if(getPropInt("CONTINUE_CALLER_THREAD", 1)== 2) {
			runOnGLThread(new NotificationTask());
		} else {
			((Activity)myCtx).runOnUiThread(new NotificationUiTask());
		}
	}

	public void onEnterGameDone(String roleId, String serverId) {
		UniSdkUtils.d("UniSDK Base", "onEnterGameDone");
		if (receiveMsgListener == null) {
			UniSdkUtils.e("UniSDK Base", "receiveMsgListener null");
			return;
		}
		if(getPropInt("CONTINUE_CALLER_THREAD", 1)== 2) {
			runOnGLThread(new EnterGameTask(roleId, serverId));
		} else {
			((Activity)myCtx).runOnUiThread(new EnterGameUiTask(roleId, serverId));
		}
	}
	
	public void continueDone() {
		if (continueListener == null) {
			UniSdkUtils.e("UniSDK Base", "continueListener not set");
			return;
		}
		if(getPropInt("CONTINUE_CALLER_THREAD", 1)== 2) {
			runOnGLThread(new ContinueGameTask());
		} else {
			continueListener.continueGame();
		}
	}
	
	public void exitDone() {
		if (exitListener == null) {
			UniSdkUtils.e("UniSDK Base", "exitViewListener not set");
			return;
		}
		if(getPropInt("EXIT_CALLER_THREAD", 1)== 2) {
			runOnGLThread(new ExitAppTask());
		} else {
			exitListener.exitApp();
		}
	}
	
	public void openExitViewFailed() {
		if (exitListener == null) {
			UniSdkUtils.e("UniSDK Base", "exitViewListener not set");
			return;
		}
		if(getPropInt("EXIT_CALLER_THREAD", 1)== 2) {
			runOnGLThread(new ExitViewFailedTask());
		} else {
			exitListener.onOpenExitViewFailed();
		}
	}
	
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
	
	@Override
	public void exit() {
		// The queues are closed before the child instances exit; resetFields runs last, after
		// every child has been handled.
		HTTPQueue.getInstance("UniSDK").close();
		HTTPQueue.getInstance("PAY").close();
		for (String channel : sdkInstMap.keySet()) {
			SdkBase sdkInst = sdkInstMap.get(channel);
			sdkInst.exit();
		}
		resetFields();
	}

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

	private class ExitViewFailedTask implements Runnable {

		@Override
		public void run() {
			exitListener.onOpenExitViewFailed();
		}
	}

	private class ExitAppTask implements Runnable {

		@Override
		public void run() {
			exitListener.exitApp();
		}
	}

	private class ContinueGameTask implements Runnable {

		@Override
		public void run() {
			continueListener.continueGame();
		}
	}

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

	private class EnterGameTask implements Runnable {
		private String roleId;
		private String serverId;

		public EnterGameTask(String roleId, String serverId) {
			this.roleId = roleId;
			this.serverId = serverId;
		}

		@Override
		public void run() {
			receiveMsgListener.onEnterGame(roleId, serverId);
		}
	}

	private class NotificationUiTask implements Runnable {
		@Override
		public void run() {
			receiveMsgListener.onReceivedNotification();
		}
	}

	private class NotificationTask implements Runnable {
		@Override
		public void run() {
			receiveMsgListener.onReceivedNotification();
		}
	}

	private class LogoutDoneTask implements Runnable {
		private final int errCode;
		public LogoutDoneTask(int errCode) {
			this.errCode = errCode;
		}

		@Override
		public void run() {
			logoutListener.logoutDone(errCode);
		}
	}

	private class LogoutTask implements Runnable {
		@Override
		public void run() {
			processLogout();
		}
	}

	private class OrderListenerCheckDoneTask implements Runnable {

		private  OrderInfo orderInfo;

		OrderListenerCheckDoneTask(OrderInfo orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			orderListener.orderCheckDone(orderInfo);
		}
	}

	private class OrderCheckDoneTask implements Runnable {

		private  OrderInfo orderInfo;

		OrderCheckDoneTask(OrderInfo orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			orderCheckListener.orderCheckDone(orderInfo);
		}
	}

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
			String token = null;
			if(mCheckResend) {
				// On a resend check, an empty TOKEN aborts: the pay state for the product is reset
				// and checkOrder is not called.
				token = SdkBase.this.getPropStr("TOKEN");
				if(TextUtils.isEmpty(token)) {
					orderListener.resetPayState(mOrderInfo.getProductId());
					UniSdkUtils.w("UniSDK Base", "empty token");
					return;
				}
			}
			SdkBase.this.checkOrder(mOrderInfo, token);
		}
	}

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

	private class FloatBtnVisibleRunnable implements Runnable {
		private final boolean floatVisible;

		public FloatBtnVisibleRunnable(boolean visible) {
			this.floatVisible = visible;
		}

		@Override
		public void run() {
			// myCtx is checked again because it can be cleared between posting this runnable and
			// the moment it runs.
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
	
}
