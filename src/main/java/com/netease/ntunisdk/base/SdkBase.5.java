package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.utils.NetConnectivity;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface{
	@Override
	public void ntSwitchAccount() {
		// Guest sessions are refused before the feature check, so a guest never reaches the UI
		// task.
		if (rejectIfGuestLogined("ntSwitchAccount")) {
			return;
		}
		if (hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
			((Activity)myCtx).runOnUiThread(new SwitchAccountTask(this));
		}
	}

	@Override
	public void ntOpenManager() {
		if (rejectIfGuestLogined("ntOpenManager")) {
			return;
		}
		if (hasFeature("FEATURE_HAS_MANAGER")) {
			((Activity)myCtx).runOnUiThread(new OpenManagerTask(this));
		}
	}

	@Override
	public void ntOpenNearby() {
		if (hasFeature("FEATURE_HAS_NEARBY")) {
			((Activity)myCtx).runOnUiThread(new OpenNearbyTask(this));
		}
	}

	/**
	 * Falls back to "unknown_device" only when the property is absent; an empty stored value is
	 * returned as is.
	 */
	public String getDeviceId(){
		String deviceId = getPropStr("DEVICE_ID");
		if(deviceId == null){
			deviceId = "unknown_device";
		}
		return deviceId;
	}
	
	@Override
	public void ntOpenExitView() {
		if (hasFeature("FEATURE_EXIT_VIEW")) {
			((Activity) myCtx).runOnUiThread(new OpenExitViewTask(this));
		}
	}

	@Override
	public void ntOpenPauseView(){
		if (hasFeature("FEATURE_HAS_PAUSE_VIEW")) {
			((Activity) myCtx).runOnUiThread(new OpenPauseViewTask(this));
		}
	}

	protected Context myCtx = null;
	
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
	OnVerifyListener verifyListener = null;
	OnExtendFuncListener extendFuncListener = null;

	protected long uiThreadId = 0;
	private GLSurfaceView glSurfaceView = null;
	private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>();
	private boolean glTaskPending = false;
	Map<String, String> extraParams = new HashMap<String, String>();
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
	private List<String> initedChannels = new ArrayList<String>();
	private Hashtable<String, String> propTable = new Hashtable<String, String>();
	protected boolean hasInit = false;
	private Hashtable<String, String> cachedPropTable = new Hashtable<String, String>();
	
	/**
	 * Returns the instance to its pre-init state; loginDoneListener, orderCheckListener,
	 * receiveMsgListener and cmccChannel are not cleared here.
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
			// Children are reset recursively before the map is cleared; loginSdkInstMap and
			// initedChannels are left as they are.
			for(String key : sdkInstMap.keySet()){
				SdkBase sdk = sdkInstMap.get(key);
				sdk.resetFields();
			}
			sdkInstMap.clear();
		}
	}
	
	String cmccChannel;

	// Maps alias and legacy property keys to the names stored in the property table
	private static String normalizeKey(String key) {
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
			// replace rewrites every occurrence, not only the prefix: "MODE_X_MODE_Y" becomes
			// "FEATURE_X_FEATURE_Y".
			key = key.replace("MODE_", "FEATURE_");
		} else if (key != null && key.startsWith("NT_")) {
			// Strips the "NT_" prefix: "NT_FOO" is looked up and stored as "FOO".
			key = key.substring(3);
		}
		return key;
	}
	
	@Override
	public String getPropStr(String key) {
		// Both getter and setter normalize, so an alias and its target always hit the same table
		// entry; a null key survives normalization and throws on the next line.
		key = normalizeKey(key);
		if(key.equals("FULL_UIN") && propTable.containsKey("UIN")){
			// Built from the stored UIN plus platform and channel, e.g. UIN "123" gives
			// "123@<platform>.<channel>.accounts.example"; a stored FULL_UIN is not read while UIN
			// exists.
			return (String) propTable.get("UIN") + "@" + getPlatform() + "." + getChannel() + ".accounts.example";
		}else if(key.startsWith("SDC_LOG")){
			if("SDC_LOG_DEVICE_WIDTH".equals(key)){
				// Index 0 of getDisplayPixels is used as width and index 1 as height.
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
				// Unknown SDC_LOG keys yield "" instead of falling through to the property table.
				return "";
			}
		}else if("SAUTH_STR".equals(key) && propTable.containsKey(key)){
			// The stored value is never changed; step and gas_token are appended on every read.
			String orgSauthStr = propTable.get(key) + "&step=" + UniSdkUtils.getStep(myCtx);

			if (propTable.containsKey("UNISDK_JF_GAS_TOKEN")) {
				String gasToken = propTable.get("UNISDK_JF_GAS_TOKEN");
				if (!TextUtils.isEmpty(gasToken)) {
					try {
						// If encoding fails the raw token is still appended.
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
			// Unlike SAUTH_STR the token is passed unencoded, since it goes into JSON rather than
			// a query string.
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
		// Computed keys above never consult the table, so setting one of them has no effect on
		// reads.
		if (propTable.containsKey(key)) {
			return (String) propTable.get(key);
		}
		return null;
	}
	
	@Override
	public String getPropStr(String key, String defaultValue) {
		String value = getPropStr(key);
		// An empty string counts as absent as well as null.
		if(TextUtils.isEmpty(value)){
			value = defaultValue;
		}
		return value;
	}
	

	@Override
	public void setPropStr(String key, String value) {
		key = normalizeKey(key);
		UniSdkUtils.d("UniSDK Base", "key:" + key + ",val:" + value);
		if (value == null) {
			propTable.remove(key);
		} else {
			if ("FULL_UIN".equals(key)) {
				// Splits at the last "@", so "abc@x@y" stores UIN "abc@x"; a FULL_UIN without "@"
				// makes lastIndexOf return -1 and substring throws.
				setPropStr("UIN", value.substring(0, value.lastIndexOf("@")));
			}
			propTable.put(key, value);
			// GAS3_UID mirrors only a non-empty UIN; setting UIN to "" or null leaves the previous
			// GAS3_UID in place.
			if (!"".equals(value) && "UIN".equals(key)) {
				propTable.put("GAS3_UID", value);
			}
		}

		// Runs after the put or remove, so the logged value matches what the table now holds; this
		// also fires when the value is cleared to null, logging "empty".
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

	@Override
	public int getPropInt(String key, int _default) {
		String value = getPropStr(key);
		if (value == null)
			return _default;
		try {
			// Non-numeric values such as "true" or "1.0" fall back to the default rather than
			// throwing.
			return Integer.parseInt(value);
		} catch (Exception e) {
		}
		return _default;
	}

	@Override
	public void setPropInt(String key, int val) {
		String valStr = Integer.toString(val);
		setPropStr(key, valStr);
	}
	
	@Override
	public boolean hasFeature(String mode){
		// A feature is on if any child SDK or this instance holds a non-zero value; a child's 1
		// cannot be overridden by 0 here.
		for(String key : sdkInstMap.keySet()){
			SdkBase sdk = sdkInstMap.get(key);
			if(sdk.getPropInt(mode, 0) != 0){
				return true;
			}
		}
		return getPropInt(mode, 0) != 0;
	}
	
	public void setFeature(String feature, boolean has){
		setPropInt(feature, has ? 1 : 0);
	}
	
	public void resetCommonProp() {
		setPropInt("LOGIN_STAT", 0);
		// Null removes the key rather than storing an empty value, so GAS3_UID is not touched.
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
	
	@Override
	public boolean hasLogin(){
		// Only the exact value 1 counts as logged in; other non-zero stats do not.
		return getPropInt("LOGIN_STAT", 0) == 1 || hasGuestLogined();
	}
	
	public void setLoginStat(int loginStat) {
		setPropInt("LOGIN_STAT", loginStat);
	}

	protected GLSurfaceView getGlView() {
		return glSurfaceView;
	}

	@Override
	public void setGlView(GLSurfaceView gl_view) {
		// Propagates to children first; a null view throws at getHolder after the children were
		// already updated.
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

	@Override
	public String getAppChannel() {
		UniSdkUtils.i("UniSDK Base", "APP_CHANNEL:" + getPropStr("APP_CHANNEL"));
		return getPropStr("APP_CHANNEL");
	}
	
	@Override
	public String getPayChannel() {
		StringBuilder payChannel = new StringBuilder();
		// Channels without INNER_MODE_NO_PAY=1 are joined with "+", e.g. "a+b"; order follows the
		// HashMap, and an empty map gives "".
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

	@Override
	public String getPayChannelByPid(String pid) {
		String payChannel = "";
		if (OrderInfo.hasProduct(pid)) {
			OrderInfo order = new OrderInfo(pid);
			payChannel = order.getOrderChannel();
			// Both carrier channel ids are replaced with cmccChannel, which may still be null if
			// never assigned.
			if(needsCmccPayType() && (payChannel.equals("g_10086") || payChannel.equals("mm_10086"))){
				payChannel = cmccChannel;
			}
		}
		return payChannel;
	}
	
	@Override
	public void handleOnStart() {
		try{
			for(String key : sdkInstMap.keySet()){
				SdkBase sdk = sdkInstMap.get(key);
				// With CALL_LIFECYCLE_AFTER_INIT set, a channel only receives lifecycle calls once
				// it appears in initedChannels.
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnStart();
			}
			for(String key : loginSdkInstMap.keySet()){
				SdkBase sdk = loginSdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnStart();
			}
			// This instance is dispatched last, after all child and login SDKs.
			if(0 == getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) || initedChannels.contains(getChannel()))sdkOnStart();
		}catch (ConcurrentModificationException e){
		}
	}
	
	@Override
	public void handleOnResume() {
		try{
			for(String key : sdkInstMap.keySet()){
				SdkBase sdk = sdkInstMap.get(key);
				if(0 != sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) && !initedChannels.contains(sdk.getChannel()))continue;
				sdk.sdkOnResume();
				// Queued calls are flushed right after each SDK's own resume so they run against a
				// resumed SDK.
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
		// Runs outside the try so it happens even when the dispatch loop was cut short.
		ConfigurationDispatcher.getInstance().onResume();
	}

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
		// Like onResume, called after the pause loop regardless of whether it completed.
		ConfigurationDispatcher.getInstance().onPause();
	}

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
}
