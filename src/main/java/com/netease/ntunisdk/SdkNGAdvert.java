/*
 * Acts as a channel SDK with no real account or payment flow, forwarding setup values and custom
 * events to AdvertMgr. The constructor starts the advertising-id request and fills the known
 * channel names, so both are ready before init runs. init copies the game id, the EB feature flag
 * and the advertising id into AdvertMgr, starts it, and always reports code 0. login stores fixed
 * credentials, and the other account hooks do nothing. Each custom event goes first, through
 * reflection, to the registered SDKs flagged as advertising channels, then to AdvertMgr once per
 * target channel.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.advertSdk.base.AdvertMgr;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNGAdvert extends SdkBase {

    private static final String CHANNEL = "ngadvert";
    private static final String TAG = "UniSDK ngadvert";
    private static final String SDK_VERSION = "1.0";

    /**
     * advertListConst is already built when the body runs, because field initializers run right
     * after super(context) returns.
     */
    public SdkNGAdvert(Context context) {
        super(context);
        GaidUtils.requestGaid(myCtx);
        setPropInt("INNER_MODE_NO_PAY", 1);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        initAdvertListConst();
    }

    @Override
    public void init(final OnFinishInitListener initListner) {
        UniSdkUtils.d(TAG, "init...");

        if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_GAMEID"))) {
            AdvertMgr.getInst().setPropStr("JF_GAMEID", SdkMgr.getInst().getPropStr("JF_GAMEID"));
        }

        if (SdkMgr.getInst().hasFeature("EB")) {
            AdvertMgr.getInst().setPropStr("EB", "1");
        }

        // A cached id, if one is returned, is applied at once; the callback writes the same two
        // properties whenever it delivers a value, so the later value wins.
        String gaid = GaidUtils.getCachedGaid(new GaidUtils.Callback() {
            @Override
            public void done(String gaid) {
                UniSdkUtils.d(TAG, "gaid = " + gaid);
                AdvertMgr.getInst().setPropStr("UNISDK_DEVICE_ID", gaid);
                AdvertMgr.getInst().setPropStr("ANDROID_ADVERTISING_ID", gaid);
            }
        });
        if (!TextUtils.isEmpty(gaid)) {
            UniSdkUtils.d(TAG, "gaid = " + gaid);
            AdvertMgr.getInst().setPropStr("UNISDK_DEVICE_ID", gaid);
            AdvertMgr.getInst().setPropStr("ANDROID_ADVERTISING_ID", gaid);
        }

        // Runs after every property above is set, so AdvertMgr starts with them in place.
        AdvertMgr.getInst().init(myCtx);

        initListner.finishInit(0);
    }

    @Override
    public void login() {
        // Fixed placeholder credentials; getLoginUid and getLoginSession return them only once
        // hasLogin reports a login.
        setPropStr("UIN", "NGAdvertUid");
        setPropStr("SESSION", "NGAdvertSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void logout() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Appends "(4)" to the channel version, giving "1.0(4)".
     */
    @Override
    protected String getUniSDKVersion() {
        // return UniSDK version
        return getSDKVersion() + "(4)";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    /**
     * Forwards the event to the advertising channels; "ad_channel" lists them separated by ';',
     * otherwise each known channel key present in the JSON gets its own parameter.
     *
     * @param eventName
     * @param jsonObj
     */
    @Override
    protected void trackCustomEvent(String eventName, String jsonObj) {
        // Runs before the empty checks, so SDKs flagged as advertising channels receive every
        // event, even one with an empty name or JSON.
        spcTrackEvent(eventName, jsonObj);
        if (TextUtils.isEmpty(eventName)) {
            UniSdkUtils.w(TAG, "eventName is empty");
            return;
        }
        if (TextUtils.isEmpty(jsonObj)) {
            UniSdkUtils.w(TAG, "json param is empty");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                // For example "appsflyer;adjust" makes two trackEvent calls, each carrying the
                // JSON with the ad_channel key removed.
                String utc = jsonObject.optString("ad_channel");
                if (!TextUtils.isEmpty(utc)) {
                    UniSdkUtils.d(TAG, "ad_channel = " + utc);
                    jsonObject.remove("ad_channel");
                    String[] utcArr = utc.split(";");
                    if (utcArr != null && utcArr.length > 0) {
                        for (String str : utcArr) {
                            AdvertMgr.getInst().trackEvent(eventName, str, jsonObject.toString(), null);
                        }
                    }
                } else {
                    // Without ad_channel, each known channel key found in the JSON sends only that
                    // key's value, so {"adjust":"x"} makes one call for adjust with "x".
                    if (advertListConst != null) {
                        for (String str : advertListConst) {
                            if (jsonObject.has(str)) {
                                String param = jsonObject.optString(str);
                                UniSdkUtils.d(TAG, "adCh = " + str + ", param = " + param);
                                AdvertMgr.getInst().trackEvent(eventName, str, param, null);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "json param parse error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Built on the first call and then reused; once it exists, even empty after a failed lookup,
     * the lookup is not repeated.
     */
    private HashSet<SdkBase> adInstSet;
    private Method mtTrackEvent;

    // Passes the event on, via reflection, to every registered SDK marked as an advertising channel
    private void spcTrackEvent(String eventName, String jsonObj) {
        if (adInstSet == null) {
            adInstSet = new HashSet<>();
            try {
                Class clz = SdkBase.class;
                // Reads SdkBase's private sdkInstMap from the SdkMgr instance to reach every
                // registered SDK.
                Field fields = clz.getDeclaredField("sdkInstMap");
                fields.setAccessible(true);
                Map<String, SdkBase> refMap = (Map<String, SdkBase>) fields.get(SdkMgr.getInst());
                UniSdkUtils.i(TAG, "map: " + refMap);
                for (SdkBase sdkBase : refMap.values()) {
                    if (sdkBase.getPropInt("INNER_MODE_ADVERTISING_CHANNEL", 0) != 0) {
                        adInstSet.add(sdkBase);
                    }
                }
                // Looked up on SdkBase and invoked on each instance, so the call dispatches to
                // each subclass's override of the protected method.
                mtTrackEvent = clz.getDeclaredMethod("trackCustomEvent", String.class, String.class);
                mtTrackEvent.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Skipped when reflection failed or no SDK carries a nonzero
        // INNER_MODE_ADVERTISING_CHANNEL; a failure in one SDK is printed and the loop moves on to
        // the rest.
        if (mtTrackEvent != null && !adInstSet.isEmpty()) {
            for (SdkBase sdkBase : adInstSet) {
                try {
                    mtTrackEvent.invoke(sdkBase, eventName, jsonObj);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private HashSet<String> advertListConst = new HashSet<>();

    /**
     * These names are the JSON keys trackCustomEvent checks when no ad_channel list is given.
     */
    private void initAdvertListConst() {
        advertListConst.add("appsflyer");
        advertListConst.add("adjust");
        advertListConst.add("firebase");
    }
}
