/*
 * Bridges a UniSDK channel to Firebase Analytics and Remote Config. init gets the analytics
 * instance and starts a fetch-and-activate whose shared listener copies each non-null config value
 * into SdkMgr string properties. It also schedules a main-looper handler that polls AdvertMgr and
 * reflectively registers the advert-side Firebase class. extendFunc answers JSON requests
 * addressed to this channel by reading config values or setting user properties, echoing the
 * request back through extendFuncCall with a result added. trackCustomEvent flattens the event
 * JSON into a Bundle and logs it, unless the advert path is ready and the JSON routes the event
 * there.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkFirebaseAnalytics extends SdkBase {
    private static final String TAG = "SdkFirebaseAnalytics";

    private static final String CHANNEL = "firebase_analytics";
    private static final String VER = "1.1";

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set true from a worker thread by AdvertInitHandler once AdvertMgr has registered the advert
     * Firebase class; trackCustomEvent then skips events whose JSON routes them to that class.
     */
    private boolean mAdvertReady = false;
    private boolean mConfigLoaded = false;
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Shared by the fetch in init and by every fetchAndActivate request, so each completion runs
     * the same property copy and the same pending-reply check.
     */
    private OnCompleteListener<Boolean> mCompleteListener;
    /**
     * Request JSON from the latest fetchAndActivate call, answered by whichever fetch completes
     * next and then cleared; a second request made before that replaces the first, so only one
     * reply is sent.
     */
    private JSONObject mCachedObject;
    private boolean mNeedExtendFuncCallback = false;

    public SdkFirebaseAnalytics(Context context) {
        super(context);
        mCompleteListener = new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // A failed fetch clears the flag, which makes extendFunc reject every later call
                // other than fetchAndActivate until a fetch succeeds.
                mConfigLoaded = task.isSuccessful();
                if (mConfigLoaded) {
                    Boolean updated = task.getResult();
                    UniSdkUtils.i(TAG, "Config params updated: " + updated);
                    UniSdkUtils.i(TAG, "" + mRemoteConfig.getAll());
                    UniSdkUtils.i(TAG, "" + mRemoteConfig.getInfo());

                    // Copies every non-null config value as a string into SdkMgr properties under
                    // the same key.
                    for (Map.Entry<String, FirebaseRemoteConfigValue> entry : mRemoteConfig.getAll().entrySet()) {
                        if (entry.getValue() == null) {
                            continue;
                        }
                        SdkMgr.getInst().setPropStr(entry.getKey(), entry.getValue().asString());
                    }
                } else {
                    UniSdkUtils.w(TAG, "Fetch failed");
                }
                // Runs after a failed fetch too, so the pending request is answered with whatever
                // getAll returns at that point. If building or sending the reply throws, the
                // request stays cached but the flag below is still cleared, so it is not answered
                // until another fetchAndActivate request.
                if (mNeedExtendFuncCallback && mCachedObject != null) {
                    try {
                        appendResults(mCachedObject, mRemoteConfig.getAll());
                        extendFuncCall(mCachedObject.toString());
                        mCachedObject = null;
                    } catch (Exception e) {
                    }
                }
                mNeedExtendFuncCallback = false;
            }
        };

        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_ADVERTISING_CHANNEL", true);
    }

    @Override
    public void init(OnFinishInitListener listner) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(myCtx);

        // retries on the main looper until the advert manager has initialised
        final AdvertInitHandler handler = new AdvertInitHandler(this);
        handler.performDelay();

        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        try {
            // A file named firebase_break_interval in the app's external files directory lowers
            // the minimum fetch interval to 60 seconds; without it the library default applies,
            // and any exception here leaves the settings unchanged.
            if (new File(myCtx.getExternalFilesDir(null), "firebase_break_interval").exists()) {
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(60L)
                        .build();
                mRemoteConfig.setConfigSettingsAsync(configSettings);
            }
        } catch (Exception e) {
        }
        // Initial fetch; its completion sets mConfigLoaded, which extendFunc requires for every
        // method except fetchAndActivate.
        mRemoteConfig.fetchAndActivate().addOnCompleteListener(mCompleteListener);

        if (listner != null) {
            // Reports 0 when an analytics instance was obtained, otherwise 1, without waiting for
            // the config fetch or the advert handler.
            listner.finishInit(mFirebaseAnalytics != null ? 0 : 1);
        }
    }

    @Override
    public void login() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void extendFunc(String user_data) {
        UniSdkUtils.i(TAG, "extendFunc: " + user_data);
        // Any exception, including invalid JSON, is swallowed, so the caller gets no reply.
        // Example: {"channel":"firebase","methodId":"getLong","key":"lvl"} is echoed back with
        // "result" and "lvl" both set to the long value.
        try {
            JSONObject object = new JSONObject(user_data);

            // only respond when this channel is explicitly invoked
            String methodId = object.optString("methodId");
            String invokeChannel = object.optString("channel");
            String number = object.optString("key");
            // Only the channel names firebase_analytics and firebase are accepted; a missing or
            // different channel is ignored apart from the log.
            if (TextUtils.isEmpty(invokeChannel) || (!invokeChannel.equals(getChannel()) && !invokeChannel.equals("firebase"))) {
                UniSdkUtils.i(TAG, "not for this?");
                return;
            }
            // All methods except fetchAndActivate need a first successful fetch.
            if (!mConfigLoaded && !"fetchAndActivate".equals(methodId)) {
                UniSdkUtils.w(TAG, "remote config not ready");
                return;
            }
            if ("fetchAndActivate".equals(methodId)) {
                // The reply is deferred to mCompleteListener, which sends this cached object with
                // all config values once the fetch completes.
                mNeedExtendFuncCallback = true;
                mCachedObject = object;
                mRemoteConfig.fetchAndActivate().addOnCompleteListener(mCompleteListener);
            } else if ("getAll".equals(methodId)) {
                appendResults(object, mRemoteConfig.getAll());
                extendFuncCall(object.toString());
            } else if (TextUtils.isEmpty(number)) {
                UniSdkUtils.w(TAG, "key not pass");
            } else if ("getString".equals(methodId)) {
                String result = mRemoteConfig.getString(number);
                // The value is written both under result and under the key itself.
                object.putOpt("result", result);
                object.putOpt(number, result);
                extendFuncCall(object.toString());
            } else if ("getBoolean".equals(methodId)) {
                boolean result = mRemoteConfig.getBoolean(number);
                object.putOpt("result", result);
                object.putOpt(number, result);
                extendFuncCall(object.toString());
            } else if ("getLong".equals(methodId)) {
                long result = mRemoteConfig.getLong(number);
                object.putOpt("result", result);
                object.putOpt(number, result);
                extendFuncCall(object.toString());
            } else if ("getDouble".equals(methodId)) {
                double result = mRemoteConfig.getDouble(number);
                object.putOpt("result", result);
                object.putOpt(number, result);
                extendFuncCall(object.toString());
            } else if ("setUserProperty".equals(methodId)) {
                // Sends no reply; a missing value becomes an empty string through optString.
                String value = object.optString("value");
                mFirebaseAnalytics.setUserProperty(number, value);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Puts a "result" object mapping each non-null config key to its value as a string, replacing
     * any existing result.
     */
    private static void appendResults(JSONObject object, Map<String, FirebaseRemoteConfigValue> map) throws JSONException {
        JSONObject body = new JSONObject();
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            body.putOpt(entry.getKey(), entry.getValue().asString());
        }
        object.putOpt("result", body);
    }

    /**
     * Flattens routing branches into the root. Example:
     * {"ad_channel":"x","firebase":{"level":3},"score":1} becomes {"score":1,"level":3}. Nested
     * keys overwrite root keys of the same name, and because firebase_analytics is handled before
     * firebase, the firebase branch wins when both set a key. A branch whose value is not an
     * object is left in place.
     */
    private static void checkJson(JSONObject p) throws JSONException {
        if (p == null) {
            return;
        }
        p.remove("ad_channel");

        String keys[] = {CHANNEL, "firebase"};
        for (String key : keys) {
            if (!p.has(key)) {
                continue;
            }

            JSONObject subObj = p.optJSONObject(key);
            if (null != subObj) {
                // move elements to ROOT-ELEMENTS-SPACE
                Iterator<String> iterator = subObj.keys();
                while (iterator.hasNext()) {
                    String _key = iterator.next();
                    Object _value = subObj.opt(_key);
                    p.putOpt(_key, _value);
                }
                // and then remove related branch
                p.remove(key);
            }
        }
    }

    /**
     * Converts each top-level entry by its runtime type. JSON null arrives as JSONObject.NULL,
     * matches none of the types and is dropped without a log; any other unmatched type is dropped
     * too.
     */
    private static Bundle getParamBundle(JSONObject p) {
        Bundle bundle = new Bundle();
        try {
            Iterator<String> it = p.keys();
            while (it.hasNext()) {
                String key = it.next();

                Object value = p.opt(key);
                if (null == value) {
                    UniSdkUtils.w(TAG, "null value for [" + key + "]");
                    continue;
                }

                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                    continue;
                }
                if (value instanceof Integer) {
                    bundle.putInt(key, (int) value);
                    continue;
                }
                if (value instanceof Long) {
                    bundle.putLong(key, (long) value);
                    continue;
                }
                if (value instanceof Boolean) {
                    bundle.putBoolean(key, (boolean) value);
                    continue;
                }
                if (value instanceof Double) {
                    bundle.putDouble(key, (double) value);
                    continue;
                }
                if (value instanceof Float) {
                    bundle.putFloat(key, (float) value);
                    continue;
                }
                // Nested objects are stored as their JSON text.
                if (value instanceof JSONObject) {
                    bundle.putString(key, value.toString());
                    continue;
                }
                if (value instanceof JSONArray) {
                    // Each array element is stored with toString, so ["a",2] becomes the string
                    // array {"a","2"}.
                    JSONArray subArray = (JSONArray) value;
                    String[] results = new String[subArray.length()];
                    for (int inx = 0; inx != subArray.length(); ++inx) {
                        Object candi = subArray.opt(inx);
                        results[inx] = (candi != null) ? candi.toString() : "";
                    }
                    bundle.putStringArray(key, results);
                    continue;
                }
            }
        } catch (Exception e) {
            // If an exception occurs partway, the keys already added are still returned.
            e.printStackTrace();
        }

        return bundle;
    }

    @Override
    protected void trackCustomEvent(String eventID, String extraJson) {
        if (mFirebaseAnalytics == null) {
            UniSdkUtils.e(TAG, getChannel() + " is not init yet!");
            return;
        }

        UniSdkUtils.i(TAG, "trackCustomEvent: " + eventID);
        UniSdkUtils.i(TAG, "trackCustomEvent: " + extraJson);

        if (TextUtils.isEmpty(eventID)) {
            UniSdkUtils.w(TAG, "eventName MUST BE VALID");
            return;
        }

        try {
            Bundle bundle;
            // An empty extraJson logs the event with no parameters.
            if (TextUtils.isEmpty(extraJson)) {
                bundle = new Bundle();
            } else {
                JSONObject jsonObject = new JSONObject(extraJson);
                // These routing checks run before checkJson because checkJson strips ad_channel
                // and the firebase branch. Until mAdvertReady is set, such events are flattened
                // and logged here instead.
                if (mAdvertReady && jsonObject.has("ad_channel") && jsonObject.optString("ad_channel", "").contains("firebase")) {
                    UniSdkUtils.i(TAG, "[com.netease.advertSdk.SdkFirebase] included and ad_channel passed [firebase], so not to deal with this event tracking.");
                    return;
                }
                if (mAdvertReady && jsonObject.has("firebase") && jsonObject.opt("firebase") instanceof JSONObject) {
                    UniSdkUtils.i(TAG, "[com.netease.advertSdk.SdkFirebase] included and json to [firebase] was passed, so not to deal with this event tracking.");
                    return;
                }

                checkJson(jsonObject);
                bundle = getParamBundle(jsonObject);
            }
            mFirebaseAnalytics.logEvent(eventID, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void logout() {
    }

    @Override
    public void checkOrder(OrderInfo order) {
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
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    /**
     * Polls every 2 seconds on the main looper, running each check on a new thread, until
     * AdvertMgr exists and its private hasInit is true. It then reflectively calls initClass with
     * the advert Firebase class name and marks the owner ready. The weak reference keeps pending
     * messages from holding the channel object alive.
     */
    private static final class AdvertInitHandler extends Handler {

        private static final int MAX_RETRY = 5;

        /**
         * Read and decremented from both the main thread (first call) and the worker threads
         * (retries).
         */
        private int retryCnt = MAX_RETRY;
        private Field fieldHasInit;
        private Method methodInitClass;
        private WeakReference<SdkFirebaseAnalytics> mRef;
        private boolean hasInit = false;

        public AdvertInitHandler(SdkFirebaseAnalytics otherHandler) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<SdkFirebaseAnalytics>(otherHandler);
        }

        /**
         * Trace with retryCnt 5: sends happen at counts 5, 4, 3, 2, 1 and 0, giving six attempts
         * about 2 seconds apart. The logged try count runs from 5 down to 0, and the seventh call
         * sends nothing.
         */
        void performDelay() {
            if (retryCnt >= 0) {
                sendEmptyMessageDelayed(0, 2000);
            }
            retryCnt--;
        }

        @Override
        public void handleMessage(Message msg) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UniSdkUtils.i(TAG, "try cnt: " + (retryCnt + 1));
                        if (AdvertMgr.getInst() == null) {
                            performDelay();
                            return;
                        }

                        AdvertMgr inst = AdvertMgr.getInst();
                        // The Field and Method lookups are cached across retries, so reflection
                        // lookup happens once.
                        if (fieldHasInit == null) {
                            fieldHasInit = AdvertMgr.class.getDeclaredField("hasInit");
                            fieldHasInit.setAccessible(true);
                        }

                        hasInit = (boolean) fieldHasInit.get(inst);
                        if (!hasInit) {
                            performDelay();
                            return;
                        }

                        if (methodInitClass == null) {
                            methodInitClass = AdvertMgr.class.getDeclaredMethod("initClass", new Class[]{String.class});
                            methodInitClass.setAccessible(true);
                        }

                        // No retry is scheduled after this point or after any thrown error, so a
                        // successful invoke or a missing field or method ends polling.
                        methodInitClass.invoke(inst,  new Object[]{"com.netease.advertSdk.SdkFirebase"});
                        // If the channel object has been collected, the reference is cleared and
                        // nothing is marked ready.
                        if (mRef.get() != null) {
                            (mRef.get()).mAdvertReady = true;
                        }
                    } catch (Throwable t) {
                        UniSdkUtils.w(TAG, "" + t);
                    }
                }
            }).start();
        }
    }

}
