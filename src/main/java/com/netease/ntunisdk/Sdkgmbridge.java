/*
 * Adapts a GM web-page bridge to the SdkBase channel contract. The constructor marks the channel
 * as needing no first-stage init and no payment. init builds one GmBridge wired with two callbacks
 * that send JSON messages ("genToken", "onWebClose") back through extendFuncCall. The game then
 * drives the bridge with JSON strings passed to extendFunc, which dispatches on methodId. Login,
 * session, order and logout hooks do nothing. exit destroys and clears the bridge, and the resume
 * and pause hooks forward only while it exists.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.ITokenRequest;
import com.netease.unisdk.gmbridge5.IWebCloseListener;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdkgmbridge extends SdkBase {

	private static final String TAG = "UniSDK gm_bridge";

	private static final String CHANNEL = "gmbridge";
	private static final String SDK_VERSION = "4.9.4";

	private GmBridge mGmBridge;

	public Sdkgmbridge(Context ctx) {
		super(ctx);

		setPropInt("INNER_MODE_SECOND_CHANNEL", 1); // 二渠不需要走init一阶段
		setPropInt("INNER_MODE_NO_PAY", 1); // 没有支付
	}

	@Override
	public void init(OnFinishInitListener initListner) {
		//onFinishInitSDK直回调
		if (mGmBridge == null) {
			// The null guard makes repeated init calls reuse the same bridge, while finishInit
			// below still fires on every call.
			mGmBridge = new GmBridge(this.myCtx);
			mGmBridge.setDebug(isDebug());
			// The bridge asks for a token through this callback, and the game answers later with
			// ntSetGenTokenResponse in extendFunc, completing the round trip.
			mGmBridge.setTokenRequest(new ITokenRequest() {
				@Override
				public void doRequest() {
					UniSdkUtils.d(TAG, "call TokenRequest");
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("methodId", "genToken");
					} catch (JSONException e) {
					}
					extendFuncCall(jsonObject.toString());
				}
			});
			mGmBridge.setWebCloseListener(new IWebCloseListener() {
				@Override
				public void onWebClose() {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("methodId", "onWebClose");
					} catch (JSONException e) {
					}
					extendFuncCall(jsonObject.toString());
				}
			});
		}
		// Init always reports code 0 at once, without waiting on the bridge.
		initListner.finishInit(0);
	}

	@Override
	public void login() {
	}

	@Override
	public String getLoginSession() {
		// 本sdk无用户体系, 没有session
		return null;
	}

	@Override
	public String getLoginUid() {
		// 本sdk无用户体系, 没有用户id
		return null;
	}

	@Override
	public void checkOrder(OrderInfo order) {
		// 本sdk没有订单, 不需要检查
	}

	// 登出
	@Override
	public void logout() {
		// 本sdk没有用户体系
	}

	@Override
	public void openManager() {
		// not support
	}

	@Override
	public void upLoadUserInfo() {
		// not support
	}

	@Override
	public void ntSetFloatBtnVisible(boolean bVisible) {
		// This only delegates to the base class; the bridge's own floating button is set through
		// extendFunc with ntSetFloatBtnVisible.
		super.ntSetFloatBtnVisible(bVisible);
	}

	@Override
	public String getChannel() {
		return Sdkgmbridge.CHANNEL;
	}

	@Override
	public String getSDKVersion() {
		return Sdkgmbridge.SDK_VERSION;
	}

	@Override
	protected String getUniSDKVersion() {
		return Sdkgmbridge.SDK_VERSION;
	}

	@Override
	public void exit() {
		UniSdkUtils.d(TAG, "exit");
		if(mGmBridge != null) {
			// Clearing the field lets a later init build a fresh bridge, and it makes the
			// lifecycle hooks skip.
			mGmBridge.destroy();
			mGmBridge = null;
		}
	}

	@Override
	public void sdkOnResume() {
		if(mGmBridge != null) {
			mGmBridge.sdkOnResume();
		}
	}

	@Override
	public void sdkOnPause() {
		if(mGmBridge != null) {
			mGmBridge.sdkOnPause();
		}
	}

	@Override
	public void extendFunc(String jsonStr) {
		UniSdkUtils.d(TAG, "extendFunc : " + jsonStr);
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// optString returns an empty string when the key is missing, so a missing or unknown
			// methodId matches no branch and does nothing.
			String methodId = jsonObject.optString("methodId");
			if ("ntSetGMProp".equals(methodId)) {	// 设置gmbridge的全局属性
				initGmBridgeProp(jsonObject);
			} else if ("ntSetRoleId".equals(methodId)) {

				// 设置角色id
				String roleId = jsonObject.optString("roleId");
				// These branches use mGmBridge directly, so init must run first; otherwise the
				// call ends in the catch below and is only logged.
				mGmBridge.setRoleId(roleId);

			} else if ("ntOpenGMPage".equals(methodId)) {

				// 客户端拉起 GM 页面
				String refer = jsonObject.optString("refer");
				mGmBridge.openGMPage(refer);

			} else if ("ntSetGenTokenResponse".equals(methodId)) {

				// 设置gm token
				String response = jsonObject.optString("response");
				mGmBridge.setGenTokenResponse(response);

			} else if ("ntSetFloatBtnVisible".equals(methodId)) {
				// 设置悬浮按钮的显示或隐藏
				boolean visible = jsonObject.optBoolean("visible");
				mGmBridge.setFloatBtnVisible(visible);

			} else if ("ntReceiveMessage".equals(methodId)) {
				// 通过接口把推送的消息传递到gm系统
				String msg = jsonObject.optString("message");
				mGmBridge.receiveMessage(msg);

			} else if ("ntDestroy".equals(methodId)) {
				// Unlike exit, this keeps the field's reference, so a later init does not create a
				// new bridge.
				mGmBridge.destroy();

			} else if ("gmbridge_call_js".equals(methodId)) {
				String params = jsonObject.optString("params");
				GMWebviewActivity gmWebviewActivity = GMWebviewActivity.getInstance();
				// The JS callback runs only while a GM web activity instance exists; otherwise the
				// params are dropped.
				if(gmWebviewActivity != null) {
					gmWebviewActivity.jsCallback(params, "gmsdk.gmbridge_call_js");
				}
			}
		} catch (Exception e) {
			UniSdkUtils.e(TAG, "extendFunc Exception : " + e.getMessage());
		}
	}

	private void initGmBridgeProp(JSONObject jsonObject) {
		// A missing orientation yields 0, and it is written on every call to the static GmSettings
		// field, which is shared globally.
		int orientation = jsonObject.optInt("orientation");
		GmSettings.ORIENTATION = orientation;
		String language = jsonObject.optString("language");
		// An empty language leaves the previous setting in place.
		if(!TextUtils.isEmpty(language)) {
			mGmBridge.setLanguage(language);
		}
	}

	/**
	 * Three sources are checked in order: the props, a marker file, then BuildConfig.DEBUG. The
	 * first one that is true wins.
	 */
	private boolean isDebug() {
		int debug_mode = getPropInt("DEBUG_MODE", 0);
		int debug_log = getPropInt("DEBUG_LOG", 0);
		if (1 == debug_mode || 1 == debug_log) {
			return true;
		}

		// 可以通过创建文件开启debug_log
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
			if (sdCardExist) {
				// The path is <external storage>/.data/ntUniSDK/base/debug_log, so creating that
				// file turns debug on.
				String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() +
						File.separator + ".data" + File.separator + "ntUniSDK" +
						File.separator + "base" + File.separator + "debug" + "_log";
				File f = new File(fileName);
				if (f.exists()) {
					return true;
				}
			}
		} catch (Exception e) {

		}

		// 查看是否是debug包
		String className = myCtx.getPackageName() + ".BuildConfig";
		try {
			// Reflection loads the app's generated BuildConfig; a missing class or field is
			// swallowed, and the method falls through to false.
			Class cls = Class.forName(className);
			boolean debug = cls.getDeclaredField("DEBUG").getBoolean(null);
			if (debug) {
				return debug;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
