/*
 * Runs once SDK switch parsing ends, and does three things in order. It tells the game through
 * extendFuncCall, with methodId "ntSdkSwitch" and result "0". It starts device-info collection
 * when the "ngdevice" switch is on. Then it gives SDKPharos the context and requests a pharos
 * probe through SdkMgr.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.DeviceDataCenter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sdk开关是否开启结果回调
 */
final class SwitcherResultCallback implements SDKSwitcher.ParseDoneCallback
{
	final SdkBase sdk;

	SwitcherResultCallback(final SdkBase sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void onResult(final HashMap<String, Boolean> map) {
		UniSdkUtils.i("UniSDK Base", "SDKSwitcher result = " + SDKSwitcher.getInstance().getSDKSwitcherMap().toString());

		JSONObject json = new JSONObject();
		try
		{
			json.put("methodId", "ntSdkSwitch");
			json.put("result", "0");
			// The game is notified first, with a fixed result "0", before any switch is checked.
			sdk.extendFuncCall(json.toString());
		}
		catch (Exception ex)
		{
			UniSdkUtils.i("UniSDK Base", "ntExtendFunc enableFreeFlow Exception:" + ex);
		}

		//检查ngdevice开关
		HashMap switcherMap = SDKSwitcher.getInstance().getSDKSwitcherMap();
		// Device collection stays off unless the map has an "ngdevice" entry that is true.
		boolean bOpen = false;
		if(switcherMap != null && switcherMap.containsKey("ngdevice")){
			UniSdkUtils.i("UniSDK Base", "switcherMap =" + switcherMap.toString());
			bOpen = (Boolean)switcherMap.get("ngdevice");
		}

		UniSdkUtils.i("UniSDK Base", "ngDevice isOpen =" + bOpen);
		if(bOpen){
			DeviceDataCenter.getInstance().initDeviceInfos(sdk.myCtx);
		}

		//把context设置到SDKPharos中
		SDKPharos.getInstance().setContext(sdk.myCtx);
		//启动灯塔探测
		JSONObject pharosJson = new JSONObject();
		try
		{
			pharosJson.put("methodId", "pharosprobe");
			String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
			// Without a non-empty JF_GAMEID, the probe is skipped and only logged.
			if(!TextUtils.isEmpty(gameId)){
				pharosJson.put("project", gameId);
				pharosJson.put("options", 1);
				pharosJson.put("harborudp", "false");

				UniSdkUtils.i("UniSDK Base", "SDKPharos params = " + pharosJson.toString());

				// The pharos listener is cleared before the probe is requested through
				// ntExtendFunc.
				SDKPharos.getInstance().setPharosListener(null);
				SdkMgr.getInst().ntExtendFunc(pharosJson.toString());
			}else{
				UniSdkUtils.i("UniSDK Base", "SDKPharos gameid is null");
			}
		}
		catch (JSONException e)
		{
			UniSdkUtils.e("UniSDK Base", "SdkBase start SDKPharos JSONException = " + e);
			e.printStackTrace();
		}

	}
}
