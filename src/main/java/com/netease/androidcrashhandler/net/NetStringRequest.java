/*
 * Builds a crash-report network request that fills its parameter map at construction, sends itself
 * when run as a Callable, and turns the server reply into a string for a callback. The constructor
 * copies selected keys from the kit's current params JSON, then overrides or adds version, device
 * and channel fields. call() hands this object to NetProxy. onResponseHandle reads the returned
 * stream as UTF-8 and passes the status code and text to the callback from getmNetCallbackImpl.
 */
package com.netease.androidcrashhandler.net;

import android.os.Build;
import android.text.TextUtils;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.entity.di.DiProxy;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * \~chinese
 * @class 字符串model请求基类
 *
 * \~english
 * @class String model request base
 */
public class NetStringRequest extends NetRequest {

    private static final String TAG = "NetStringRequest";


    private static final String CHARSET = "utf-8"; // 设置编码

    private String PREFIX = "--", LINE_END = "\r\n";
    @SuppressWarnings("unused")
	private String CONTENT_TYPE = "multipart/form-data"; // 内容类型

	/**
	 * mUrl comes from the base class; when it is empty the constructor returns before adding any
	 * parameter, so the request carries an empty map.
	 */
	public NetStringRequest() {
        LogUtils.w("trace", TAG +" [NetStringRequest] mUrl=" + mUrl);
        if (TextUtils.isEmpty(mUrl)) {
            LogUtils.w("trace", TAG + " [NetStringRequest] param error");
            return;
        }
        setmUrl(mUrl);
        ParamsInfo mCurrentParamsInfo = NTCrashHunterKit.sharedKit().getmCurrentParamsInfo();
        LogUtils.i("trace", TAG + " [NetStringRequest] [mCurrentParamsInfo] key11 =");
        if (mCurrentParamsInfo != null) {
            LogUtils.i("trace", TAG + " [NetStringRequest] [mCurrentParamsInfo] key22 =");
            JSONObject mParamsJson = mCurrentParamsInfo.getmParamsJson();
            if (mParamsJson != null && mParamsJson.length() > 0){
                LogUtils.i("trace", TAG + " [NetStringRequest] [mCurrentParamsInfo] key33 =");
                Iterator<String> iterator = mParamsJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = mParamsJson.optString(key);
                    // Only these six keys are copied from the params JSON; any other key is
                    // ignored, and client_v and channel may be replaced below.
                    if (key.equals("project") || key.equals("appkey")
                            || key.equals("os_type") || key.equals("client_v") || key.equals("transid")|| key.equals("channel")) {
                        getmParams().put(key,value);
                    }
                }
            }
            // Always overwrites any client_v copied above; for example, engine version 1.2 and
            // resource version 34 give "1.2(34)".
            getmParams().put("client_v", InitProxy.getInstance().getEngineVersion() + "(" + InitProxy.getInstance().getResVersion() + ")");

            // Device fields are added only when the device-info JSON is non-null; an exception
            // part way through stops the remaining puts but keeps those already made.
            try {
                JSONObject jsonObject = DiProxy.getInstance().getDiInfoJson();
                if (jsonObject != null) {
                    getmParams().put("model",Build.MODEL);
                    getmParams().put("cpu",DiInfo.getRoBoardPlatform());
                    if (jsonObject.has("gpu")){
                        getmParams().put("gpu",jsonObject.getString("gpu"));
                    }
                    JSONObject sdkConfig = DiInfo.getChannelInfos();
                    // Falls back to "unknown" when no channel_id is present, and in either case
                    // replaces any channel copied from the params JSON.
                    String channel = "unknown";
                    if (sdkConfig != null && sdkConfig.has("channel_id")){
                        channel = sdkConfig.optString("channel_id","unknown");
                    }
                    getmParams().put("channel",channel);
                    getmParams().put("bundle_version",DiInfo.getBundleVersion(NTCrashHunterKit.sharedKit().getContext()));
                    getmParams().put("version_code",DiInfo.getVersionCode(NTCrashHunterKit.sharedKit().getContext()));
                }
            } catch (Exception e) {
                LogUtils.i("trace", TAG + " [NetStringRequest] [mCurrentParamsInfo] Exception =" + e.toString());
                e.toString();
            }
        }
        LogUtils.i("trace", TAG + " [NetStringRequest] [mCurrentParamsInfo] mParamsMap = "+ getmParams().toString());
    }

    /**
     * \~chinese
     * 数据解析的统一处理
     *
     * \~english
     * Data parsing
     */
    @Override
    public void onResponseHandle(NetResponse response) {
        LogUtils.i("trace", TAG + " [onResponseHandle]");
        NetCallbackImpl netCallbackImpl = getmNetCallbackImpl();
        if (response != null) {
            int code = response.getmStatusCode();
            LogUtils.i("trace", TAG + " [onResponseHandle] code=" + code);
            InputStream InputStream = response.getmInputStream();
            // Stays empty when the stream is null or reading fails, yet the callback still
            // receives the status code with this empty text.
            String result = "";
            if (InputStream != null) {
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(InputStream, "utf-8");
                    BufferedReader br = new BufferedReader(inputStreamReader);
                    String text = "";
                    StringBuilder sb = new StringBuilder();
                    // readLine drops line terminators, so a body of "a\nb" becomes "ab".
                    while ((text = br.readLine()) != null) {
                        sb.append(text);
                    }
                    result = sb.toString();
                    LogUtils.i("trace", TAG + " [onResponseHandle] 请求结果=" + result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                LogUtils.i("trace", TAG + " [onResponseHandle] param error");
            }
            if (netCallbackImpl != null) {
                netCallbackImpl.onNetCallback(code, result);
            }
        } else {
            // A null response is reported as code -2 with the text EXCEPTION_ERROR, and no status
            // code is read.
            if (netCallbackImpl != null) {
                netCallbackImpl.onNetCallback(-2, "EXCEPTION_ERROR");
            }
        }
    }

    @Override
    public void onInterruptHandle(String message, Object object) {
        LogUtils.i("trace", TAG + " [onInterruptHandle]");
        //TODO: 未实现
    }

    /**
     * \~chinese
     * 启动异步子线程
     *
     * \~english
     * Start asynchronous child threads
     */
    @Override
    public Integer call() throws Exception {
        // Returns 1 whatever the send does; an exception thrown by sendRequest propagates to the
        // caller of call().
        LogUtils.i("trace", TAG + " [call]");
        NetProxy.getInstance().sendRequest(this);
        return 1;
    }
}
