/*
 * Dispatches one JSON extend-function request by its methodId. Some methodIds are handled here and
 * return at once: saveClientLog, lazyDiagnose (which builds and queues an upload), and the
 * device_* calls into DeviceDataCenter. Any other methodId is forwarded as the raw JSON string to
 * every login instance, then every sdkInstMap instance, then to SDKPharos when no "pharos"
 * instance exists and the id starts with "pharos", and last to the SdkBase itself.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.DeviceDataCenter;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetConnectivity;

import org.json.JSONException;
import org.json.JSONObject;

final class ExtendFuncTask implements Runnable
{
    final SdkBase sdk;
    final long startTime;
    final String jsonParams;

    ExtendFuncTask(final SdkBase sdk, final long startTime, final String jsonParams) {
        this.sdk = sdk;
        this.startTime = startTime;
        this.jsonParams = jsonParams;
    }

    /**
     * A malformed jsonParams fails at the first parse, so nothing is dispatched; the error is only
     * logged.
     */
    public final void run() {
        UniSdkUtils.d("UniSDK Base", "cur thread:" + startTime + ",ui thread:" + Thread.currentThread().getId());
        // key stays null unless the outer parse fails, and then it only holds the exception
        // message for the log line.
        String key = null;
        try {
            boolean pharosCall = false;
            JSONObject jsonObject = new JSONObject(jsonParams);
            // optString gives an empty string when methodId is missing, so such a request falls
            // through to the general fan-out.
            final String methodId = jsonObject.optString("methodId");
            UniSdkUtils.d("UniSDK Base", "ntExtendFunc methodId:" + methodId);
            if("saveClientLog".equalsIgnoreCase(methodId)) {
                // The whole request string goes to saveClientLog, not the parsed object.
                sdk.saveClientLog(null, jsonParams);
                return;
            }
            //延迟诊断接口
            if ("lazyDiagnose".equalsIgnoreCase(methodId)) {
                // detect_model is itself a JSON string nested inside the request; its parsed
                // contents become the upload body.
                String detect_model = jsonObject.optString("detect_model");
                final Context context = sdk.myCtx;
                if (!TextUtils.isEmpty(detect_model)) {
                    try {
                        // jsonObject is reused for the nested object, so request fields outside
                        // detect_model are not part of the upload.
                        jsonObject = new JSONObject(detect_model);
                        String scene = jsonObject.optString("scene");
                        // collect_condition is the fallback when scene is missing or empty; if
                        // both are empty nothing is sent.
                        if (TextUtils.isEmpty(scene)) {
                            scene = jsonObject.optString("collect_condition");
                        }
                        if (!TextUtils.isEmpty(scene)) {
                            // scene is removed and its value written as collect_condition, so the
                            // body carries only one of the two keys.
                            if (jsonObject.has("scene")) {
                                jsonObject.remove("scene");
                            }
                            jsonObject.put("collect_condition", scene);
                            jsonObject.put("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
                            jsonObject.put("user_id", SdkMgr.getInst().getPropStr("UIN"));
                            String xmGameid = SdkMgr.getInst().getPropStr("XM_GAMEID");
                            // product is taken from XM_GAMEID when that is non-empty, otherwise
                            // from JF_GAMEID.
                            jsonObject.put("product", TextUtils.isEmpty(xmGameid) ? SdkMgr.getInst().getPropStr("JF_GAMEID") : xmGameid);

                            // push_time is whole seconds as a string; for example 12345678 ms
                            // becomes "12345".
                            jsonObject.put("push_time", ""+(System.currentTimeMillis() / 1000));
                            jsonObject.put("data_source", "unisdk");
                            jsonObject.put("os", "Android");
                            jsonObject.put("os_version", Build.VERSION.RELEASE);
                            jsonObject.put("mobile_type", Build.BRAND + " " + Build.MODEL);
                            jsonObject.put("network_type", NetConnectivity.getNetworkType(context));
                            jsonObject.put("device_id", UniSdkUtils.getDeviceUDID(context));
                            jsonObject.put("channel_name", SdkMgr.getInst().getChannel());
                            String[] memories = UniSdkUtils.getRamMemory(context);
                            // Memory fields are added only when exactly two values come back, read
                            // as total then available.
                            if(memories != null && memories.length == 2){
                                jsonObject.put("total_mem", memories[0]);
                                jsonObject.put("avl_mem", memories[1]);
                            }
                            String url = "https://detect.cn.example/client/mobile_upload";
                            // EB defaults to -1 here, so only an explicit 1 switches to the global
                            // endpoint and adds region "2".
                            int region = SdkMgr.getInst().getPropInt("EB", -1);
                            if(region == 1){
                                url = "https://detect.global.example/client/mobile_upload";
                                jsonObject.put("region", "2");
                            }
                            HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
                            item.method = "POST";
                            item.url = url;
                            // Marked synchronous, with transParam "DETECT"; HttpResultFilter
                            // returns false for any non-empty result with that tag.
                            item.bSync = true;
                            item.setBody(jsonObject.toString());
                            item.transParam = "DETECT";
                            // checkResend runs on the shared "UniSDK" queue before the new item is
                            // added.
                            HTTPQueue.getInstance("UniSDK").checkResend();
                            HTTPQueue.getInstance("UniSDK").addItem(item);
                        }else{
                            UniSdkUtils.d("DetectHelper", "scene is empty");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UniSdkUtils.e("DetectHelper", "json parse error");
                    }
                }else{
                    UniSdkUtils.d("DetectHelper", "jsonStr is empty");
                }
                // lazyDiagnose always returns here, so it never reaches the instances or
                // SdkBase.extendFunc.
                return;
            }else if("device_module_init".equalsIgnoreCase(methodId)){
                UniSdkUtils.d("UniSDK Base", "device_module_init");
                DeviceDataCenter.getInstance().initDeviceInfos(sdk.myCtx);
                return;
            }else if("device_performance_score".equalsIgnoreCase(methodId)){
                UniSdkUtils.d("UniSDK Base", "device_performance_score");
                DeviceDataCenter.getInstance().getDevicePerformanceScore();
                return;
            }else if("device_performance_score_range".equalsIgnoreCase(methodId)){
                UniSdkUtils.d("UniSDK Base", "device_performance_score_range");
                DeviceDataCenter.getInstance().getDevicePerformanceScoreRange();
                return;
            }else if("device_performance_score_by_info".equalsIgnoreCase(methodId)){
                UniSdkUtils.d("UniSDK Base", "device_performance_score_by_info");
                String deviceInfo = null;
                if(jsonObject.has("device_info")){
                    // device_info is read only if the key exists; an empty value skips scoring.
                    deviceInfo = jsonObject.optString("device_info");
                }
                UniSdkUtils.d("UniSDK Base", "device_performance_score_by_info deviceInfo=" + deviceInfo);
                if(!TextUtils.isEmpty(deviceInfo)){
                    DeviceDataCenter.getInstance().getDevicePerformanceScore(deviceInfo);
                }
                return;
            }else if("device_performance_score_is_post_data".equalsIgnoreCase(methodId)){
                UniSdkUtils.d("UniSDK Base", "device_performance_score_is_post_data");
                boolean isPost = false;
                if(jsonObject.has("is_post")){
                    // is_post defaults to false when absent, and isPostData is called either way.
                    isPost = jsonObject.optBoolean("is_post");
                }
                UniSdkUtils.d("UniSDK Base", "device_performance_score_is_post_data isPost=" + isPost);
                DeviceDataCenter.getInstance().isPostData(isPost);
                return;
            }

            // The raw jsonParams string, not the parsed object, is what every receiver gets.
            for(final String key1 : sdk.loginSdkInstMap.keySet()){
                UniSdkUtils.d("UniSDK Base", "ntExtendFunc key1="+key1);
                sdk.loginSdkInstMap.get(key1).extendFunc(jsonParams);
            }
            for(final String key2 : sdk.sdkInstMap.keySet()){
                UniSdkUtils.d("UniSDK Base", "ntExtendFunc key2="+key2);
                if("pharos".equals(key2)){
                    // This records whether any sdkInstMap key is exactly "pharos"; the instance
                    // still gets the call like the others.
                    pharosCall = true;
                }
                sdk.sdkInstMap.get(key2).extendFunc(jsonParams);
            }
            //没有灯塔渠道时交给母包灯塔接口处理
            if(!pharosCall && !TextUtils.isEmpty(methodId) && methodId.startsWith("pharos")){
                UniSdkUtils.d("UniSDK Base", "ntExtendFunc 调用母包灯塔接口类的extendFunc");
                SDKPharos.getInstance().extendFunc(jsonParams.toString());
            }
            // The SdkBase itself always runs last, after all the instances.
            sdk.extendFunc(jsonParams);
        }
        catch (JSONException ex) {
            key = ex.getMessage();
            UniSdkUtils.d("UniSDK Base", "ntExtendFunc JSONException:" + key);
        }
    }
}
