package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.WgetDoneCallback;

import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能特性更新结果回调
 */
final class FeatureUpdateCallback implements WgetDoneCallback
{
	/**
	 * Holds a downloaded feature list, checked against an expected MD5, and stores each feature as
	 * a string or int property on the SdkBase. Then it calls FeatureUpdater.onUpdateFinished
	 * unless notifyDone is set. Whether the download is empty, mismatched, malformed or applied,
	 * the finish step is reached the same way.
	 */
	private SdkBase sdk;
	/**
	 * Expected hex digest of the download; it is trimmed and compared case-insensitively, so it
	 * must not be null.
	 */
	private String md5;
	/**
	 * When true, the finish notification is skipped.
	 */
	private boolean notifyDone;
	public FeatureUpdateCallback(SdkBase sdk, String md5, boolean notifyDone){
		this.sdk = sdk;
		this.md5 = md5;
		this.notifyDone = notifyDone;
	}
	@Override
	public final void ProcessResult(String result) {
		UniSdkUtils.d("UniSDK FeatureUpdate", "features result:" + result);
		if(!TextUtils.isEmpty(result)) {
			// The digest is taken over the result's bytes in the platform default charset, so it
			// must match how the expected MD5 was made.
			String resultMd5 = FeatureUpdater.md5Hex(result.getBytes());
			UniSdkUtils.d("UniSDK FeatureUpdate", "features content md5 result:" + resultMd5);
			if(md5.trim().equalsIgnoreCase(resultMd5)){
				JSONTokener tokener = new JSONTokener(result);
				String fName;
				String type;
				try {
					JSONObject object = (JSONObject)tokener.nextValue();
					// If "features" is missing, jsonObject is null and keys() throws; the broad
					// catch below logs it and no properties change.
					JSONObject jsonObject = object.optJSONObject("features");
					Iterator<String> iterator = jsonObject.keys();
					JSONObject feature;
					while (iterator.hasNext()) {
						fName = iterator.next();
						feature = jsonObject.optJSONObject(fName);
						if (feature != null) {
							UniSdkUtils.d("UniSDK FeatureUpdate", fName + " feature:" + feature.toString());
							type = feature.optString("type");
							// Only the exact type "String" is stored as a string; any other or
							// missing type goes to the int path.
							if("String".equals(type)){
								String value = feature.optString("value");
								sdk.setPropStr(fName, value);
							}else{
								"int".equals(type);
								// optInt gives 0 for a missing or non-numeric value, so such a
								// feature is set to 0.
								int value = feature.optInt("value");
								sdk.setPropInt(fName, value);
							}
						} else {
							UniSdkUtils.d("UniSDK FeatureUpdate", "feature " + fName + " null");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					UniSdkUtils.d("UniSDK FeatureUpdate", "feature result json exception");
				}
			}else{
				UniSdkUtils.d("UniSDK FeatureUpdate", "features md5 is difference");
			}
		}
		// This runs after every outcome above, including an empty result or an MD5 mismatch.
		if(!notifyDone){
			FeatureUpdater.onUpdateFinished(sdk);
		}
	}
}
