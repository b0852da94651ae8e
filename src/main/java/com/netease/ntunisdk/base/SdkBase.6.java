package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetConnectivity;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

    protected boolean hasInit = false;
    private long lastActionTime;
    long endTimeA;
    long anonymousLoginTime;
    private long endTimeB;
    long startTimeC;
    private long checkOrderStartTime;
    String cmccChannel;


    protected Context myCtx = null;
    OnOrderCheckListener orderCheckListener = null;
    OnLeaveSdkListener leaveSdkListener = null;
    OnContinueListener continueListener = null;
    OnReceiveMsgListener receiveMsgListener = null;

    QueryFriendListener queryFriendListener = null;
    QueryRankListener queryRankListener = null;
    OnQuestListener questListener = null;

    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();

    private List<String> initedChannels = new ArrayList<String>();
    private boolean extendFuncReady = false;
    private List<String> orderIds = new ArrayList<String>();

    private HTTPCallback httpCallback = new HttpResultFilter(this);

    /**
     * This runs only once: extendFuncReady is set before the drain, so later calls are no-ops.
     * Names queued under the orderIds lock are replayed in the order they were added, then
     * cleared.
     */
    private void flushPendingFuncCalls() {
        if (!this.extendFuncReady) {
            this.extendFuncReady = true;

            synchronized (this.orderIds) {
                for (String funcName : orderIds) {
                    extendFuncCall(funcName);
                }

                orderIds.clear();
            }
        }
    }

    @Override
    public void handleOnRestart() {
		// Lifecycle events go to children first (generic SDKs, then login SDKs) and to this
		// instance last. An SDK with CALL_LIFECYCLE_AFTER_INIT set to a nonzero value gets the
		// event only once its channel is in initedChannels.
		try {
			for (String key : sdkInstMap.keySet()) {
				SdkBase inst = sdkInstMap.get(key);
				if (inst.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
						this.initedChannels.contains(inst.getChannel())) {
					inst.sdkOnRestart();
				}
			}
	
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase inst = loginSdkInstMap.get(key);
				if (inst.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
						this.initedChannels.contains(inst.getChannel())) {
					inst.sdkOnRestart();
				}
			}
	
			if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
					this.initedChannels.contains(this.getChannel())) {
				this.sdkOnRestart();
			}
		} catch (ConcurrentModificationException e1) {
		}
    }

	@Override
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			for (String key : sdkInstMap.keySet()) {
				SdkBase inst = sdkInstMap.get(key);
				if (inst.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
						this.initedChannels.contains(inst.getChannel())) {
					inst.sdkOnActivityResult(requestCode, resultCode, data);
				}
			}
	
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase inst = loginSdkInstMap.get(key);
				if (inst.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
						this.initedChannels.contains(inst.getChannel())) {
					inst.sdkOnActivityResult(requestCode, resultCode, data);
				}
			}
	
			if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
					this.initedChannels.contains(this.getChannel())) {
				this.sdkOnActivityResult(requestCode, resultCode, data);
			}
		} catch (ConcurrentModificationException e) {
		}
	}

	@Override
	public boolean handleOnKeyDown(int keyCode, KeyEvent event) {
		// Key events go only to this instance, never to the child SDKs, and report "not handled"
		// while the channel is still gated.
		if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 ||
				this.initedChannels.contains(this.getChannel())) {
			return this.sdkOnKeyDown(keyCode, event);
		}

		return false;
    }

    /**
     * This is a one-shot latch: the first call returns false and marks the instance as inited, and
     * every later call returns true. It is not synchronized, so two concurrent first calls could
     * both see false.
     */
    protected boolean hasInitAlready() {
    	if (this.hasInit) {
    		return true;
    	}

    	this.hasInit = true;
    	return false;
    }

    @Override
    public void ntInit(OnFinishInitListener listener) {
        // The timestamp and the type-60 detect upload happen even when init has already run, so a
        // repeated ntInit still reports a detect event.
        this.lastActionTime = System.currentTimeMillis();
        uploadDetectData(getDetectData(60, 0, ""));
        if (hasInitAlready()) {
            UniSdkUtils.i("UniSDK Base", "ntInit already");
            return;
        }

        UniSdkUtils.prepareInit();
        
        UniSdkUtils.prepareInitExtras();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }

		String sac = this.getAppChannel();
        String sp = this.getPlatform();
		UniSdkUtils.d("UniSDK Base", "sac = " + sac + ", sp = " + sp);
        // The channel and platform are stored under two keys each, so both names resolve to the
        // same values.
        setPropStr("SOURCE_APP_CHANNEL", sac);
        setPropStr("PRI_SAC", sac);
        setPropStr("SOURCE_PLATFORM", sp);
        setPropStr("PRI_SP", sp);
        new Thread(new FetchAimInfoTask(this)).start();

        // start sdk switcher
		SDKSwitcher.getInstance().start(new SwitcherResultCallback(this));

        // start http queue
        HTTPQueue.getInstance("UniSDK").init(this.myCtx, this.httpCallback);
        // The PAY queue gets no callback, so its results never pass through HttpResultFilter,
        // unlike the UniSDK queue.
        HTTPQueue.getInstance("PAY").init(this.myCtx, null);

        UniSdkUtils.d("UniSDK Base", "needCheckChannelRemote()=" + needsCmccPayType());

        if(needsCmccPayType()){
            // This fallback value stays in effect until queryCmccPaytype replaces it.
            cmccChannel = getPropStr("DEFAULT_CMCC_PAYTYPE", "mm_10086");
            queryCmccPaytype();
        }
        // init all channels
        initSdkAt(0, listener);

        // integrity check by reflection; exits the process when it fails
        Context myCtx = this.myCtx;
        try {
            Method declaredMethod = Class.forName(new StringBuilder("com.netease.ntunisdk.base.C").append("hec")
                    .append("ker").toString())
                    .getDeclaredMethod(new StringBuilder().append("get").append("R").append("ando").append("m")
                    .toString(), Object.class, int.class);
            int intValue = (Integer) declaredMethod.invoke(null, myCtx, 0);
            if (intValue == ((Integer) declaredMethod.invoke(null, myCtx, Integer.valueOf(1))).intValue()
                    && intValue != 0) {
                Class.forName(new StringBuilder("java.lang.S").append("ys").append("t").append("em").toString())
                        .getDeclaredMethod(new StringBuilder().append("ex").append("it").toString(), int.class)
                        .invoke(null, 1);
            }
        } catch (Throwable e) {
            UniSdkUtils.w("UniSDK Base", "tryValidate: " + e.getMessage());
        }
    }

    private void initSdkAt(final int index, final OnFinishInitListener listener) {
        // Once the index passes every child SDK, the host SDK itself is initialised last; each
        // child's InitRetryListener is expected to call back with the next index, so children
        // start one at a time rather than all at once.
        if (index >= sdkInstMap.size() + loginSdkInstMap.size()) {
            if (1 == getPropInt("DEBUG_MODE", 0))
                this.setDebugMode(true);
            else
                this.setDebugMode(false);

            // SPLASH_SECOND is read from SdkMgr, not from this instance. Only the value 1 selects
            // InitFinishListener; every other value, including the default 0, selects
            // SdkInitFinishHandler.
            int iCurrentStyle = SdkMgr.getInst().getPropInt("SPLASH_SECOND", 0);
            UniSdkUtils.d("UniSDK Base", "ConstProp.SPLASH_SECOND:" + iCurrentStyle);
            if (1 == iCurrentStyle) {
                this.init(new InitFinishListener(this, listener));
            } else {
                this.init(new SdkInitFinishHandler(this, listener));
            }

            // The host channel is recorded right after init() is called, not when the init
            // callback fires, so lifecycle forwarding gated on CALL_LIFECYCLE_AFTER_INIT opens as
            // soon as init has started.
            this.initedChannels.add(this.getChannel());

            // The missing-config alert assumes myCtx is an Activity. JF_GAMEID is checked first,
            // so when both keys are missing only one dialog appears.
            if (this.myCtx != null) {
                if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_GAMEID"))) {
                	StrUtil.showAlertDialog(((Activity)this.myCtx), "", "no JF_GAMEID \n" + missingConfigTip);
    			} else if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_LOG_KEY"))) {
                	StrUtil.showAlertDialog(((Activity)this.myCtx), "", "no JF_LOG_KEY \n" + missingConfigTip);
    			}
        	}

			// The first-open log is sent once per install. The flag is written with commit() only
			// after saveLogToJFOnOpen returns.
			if (this.myCtx != null &&
					getSharedPref().getBoolean("UniSDK_FirstOpen", true)) {
				saveLogToJFOnOpen();
				getSharedPref().edit().putBoolean("UniSDK_FirstOpen", false).commit();
            }

            String retdpath = "https://unisdk.update.netease.com/feature/";
            if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
                retdpath = "https://unisdk.update.easebar.com/feature/";
            }

            String sp = SdkMgr.getInst().getPropStr("JF_GAMEID");
            // The feature file name is game id, channel and SDK version joined by dots, e.g.
            // "g1.ch.1.0.json", and its checksum is fetched from the same URL with ".md5"
            // appended. A missing JF_GAMEID still produces a URL.
            retdpath += String.format("%s.%s.%s.json", sp, this.getChannel(), this.getSDKVersion());
            String md5url = retdpath + ".md5";
            UniSdkUtils.d("UniSDK FeatureUpdate", "feature md5 url:" + md5url);
            NetUtil.wgetIncludeNewLine(md5url, new FeatureMd5Callback(this, retdpath, false));
        } else {
            SdkBase inst = null;
            // Login SDKs take the low indices and the other SDKs follow. With 2 login SDKs and 3
            // others, index 3 maps to position 1 of sdkInstMap. Both maps are HashMaps, so the
            // order within each map follows key hashing, not insertion.
            if (index < this.loginSdkInstMap.size())
                inst = this.loginSdkInstMap.get(this.loginSdkInstMap.keySet().toArray()[index]);
            else
                inst = this.sdkInstMap.get(this.sdkInstMap.keySet().toArray()[index - this.loginSdkInstMap.size()]);

        	if (1 == inst.getPropInt("DEBUG_MODE", 0)) {
                inst.setDebugMode(true);
            } else {
                inst.setDebugMode(false);
            }

        	UniSdkUtils.d("UniSDK Base", inst.getChannel() + " ntInit");
            inst.init(new InitRetryListener(this, index, listener));
            // As with the host, the channel counts as inited once init() has been called, before
            // its listener reports back.
            this.initedChannels.add(inst.getChannel());
        }
    }

    /**
     * Returns null when detection is disabled, which uploadDetectData treats as empty and skips.
     * Type 60 omits time_cost; types not listed in the switch send a time_cost of 0.
     */
    public String getDetectData(int type, int errorCode, String errorMsg) {
        if (SdkMgr.getInst().hasFeature("NOT_ENABLE_DETECT")) {
            UniSdkUtils.w("UniSDK Base", "NOT_ENABLE_DETECT");
            return null;
        }

        JSONObject rsp = new JSONObject();

        try {
        	long timeDiff = 0;
                // the time cost is taken between the stamps that belong to the detect type
                switch (type) {
                    // Each detect type measures between its own pair of stamps: 7/37 use endTimeA
                    // minus lastActionTime, 9/39 use checkOrderStartTime minus startTimeC, and
                    // 8/38 use endTimeB minus anonymousLoginTime. A stamp that was never set is 0,
                    // which can give a negative or huge value.
                    case 7:
                    case 37:
                        timeDiff = endTimeA - lastActionTime;
                        break;
                    case 9:
                        timeDiff = checkOrderStartTime - startTimeC;
                        rsp.put("error_log", "SDK Pay failed. errorCode: " + errorCode + ", reason: " + errorMsg);
                        break;
                    case 39:
                        timeDiff = checkOrderStartTime - startTimeC;
                        break;
                    case 38:
                        timeDiff = endTimeB - anonymousLoginTime;
                        break;
                    case 8:
                        timeDiff = endTimeB - anonymousLoginTime;
                        rsp.put("error_log", "SDK Login failed. STATE : " + errorCode);
                        break;

                }
            rsp.put("collect_condition", "" + type);
            rsp.put("transid", UniSdkUtils.getTransid(myCtx));
            rsp.put("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
            rsp.put("user_id", SdkMgr.getInst().getPropStr("UIN"));
            String product = SdkMgr.getInst().getPropStr("XM_GAMEID");
            if (TextUtils.isEmpty(product)) {
                // XM_GAMEID takes precedence, and JF_GAMEID is used when it is empty.
                product = SdkMgr.getInst().getPropStr("JF_GAMEID");
        	}           
            rsp.put("product", product);
            // push_time is in whole seconds, while time_cost is in milliseconds.
            rsp.put("push_time", "" + ((long) (System.currentTimeMillis() / 1000)));
            rsp.put("data_source", "unisdk");
            if (type != 60) {
                rsp.put("time_cost", "" + timeDiff);
            }
            rsp.put("os", "Android");
            rsp.put("os_version", Build.VERSION.RELEASE);
            rsp.put("mobile_type", Build.BRAND + " " + Build.MODEL);
            rsp.put("network_type", NetConnectivity.getNetworkType(this.myCtx));
            rsp.put("device_id", UniSdkUtils.getDeviceUDID(this.myCtx));
            rsp.put("channel_name", SdkMgr.getInst().getChannel());
            rsp.put("engine_version", SdkMgr.getInst().getPropStr("ENGINE_VERSION"));
            rsp.put("res_version", SdkMgr.getInst().getPropStr("RESOURCE_VERSION"));
            rsp.put("version_code", UniSdkUtils.getAppVersionCode(this.myCtx));
            rsp.put("bundle_version", UniSdkUtils.getAppVersionName(this.myCtx));
        } catch (JSONException e) {
            UniSdkUtils.w("UniSDK Base", "detect jsonStr parse error");
            e.printStackTrace();
        }
        return rsp.toString();
    }

    static void uploadDetectData(String detMsg) {
        if(TextUtils.isEmpty(detMsg)){
            UniSdkUtils.w("UniSDK Base", "detect jsonStr is empty");
            return;
        }
        String retdpath = "https://data-detect.nie.netease.com/client/mobile_upload";
        if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
            retdpath = "https://data-detect.nie.easebar.com/client/mobile_upload";
        }
        HTTPQueue.QueueItem qItem = HTTPQueue.NewQueueItem();
        qItem.method = "POST";
        qItem.url = retdpath;
        qItem.bSync = true;
        qItem.setBody(detMsg);
        qItem.transParam = "DETECT";
        // Pending items are offered for resend before the new detect item is queued.
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(qItem);
    }

    @Override
    public void setUserInfo(String key, String value) {
        this.setPropStr(key, value);
    }

    @Override
    public String getUserInfo(String key) {
        return this.getPropStr(key);
    }

    /**
     * This is the only task launcher here that checks myCtx for null. The others cast it to
     * Activity directly and will fail if it is unset.
     */
    @Override
    public void ntUpLoadUserInfo() {
    	UniSdkUtils.d("UniSDK Base","ntUpLoadUserInfo");
    	if(myCtx == null) return;

        if (rejectIfGuestLogined("ntUpLoadUserInfo")) {
            return;
        }

        UploadUserInfoTask task = new UploadUserInfoTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    @Override
    public void ntAntiAddiction(final String lcid) {
        if (rejectIfGuestLogined("ntAntiAddiction")) {
            return;
        }

        AntiAddictionTask task = new AntiAddictionTask(this, lcid);
        ((Activity) myCtx).runOnUiThread(task);
    }

    @Override
    public void ntDoSdkRealNameRegister() {
        // The guest check is logged under the ntAntiAddiction name.
        if (rejectIfGuestLogined("ntAntiAddiction")) {
            return;
        }

        RealNameRegisterTask task = new RealNameRegisterTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    @Override
    public void ntGuestBind() {
        // Guest binding is allowed for guest logins, so there is no guest check here.
        GuestBindTask task = new GuestBindTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    /**
     * Listener setters fan out to every child SDK before storing the listener here. The thread id
     * is stored as a property, and the finished methods read it back.
     */
    @Override
    public void setQueryFriendListener(QueryFriendListener listener, int threadId) {
    	for (String key : sdkInstMap.keySet()) {
        	SdkBase inst = sdkInstMap.get(key);
        	inst.setQueryFriendListener(listener, threadId);
        }

        for (String key : loginSdkInstMap.keySet()) {
        	SdkBase inst = loginSdkInstMap.get(key);
        	inst.setQueryFriendListener(listener, threadId);
        }

        this.queryFriendListener = listener;
        setPropInt("FRIEND_CALLER_THREAD", threadId);
    }

    @Override
    public void ntApplyFriend(String accountId) {
        if (rejectIfGuestLogined("ntApplyFriend")) {
            return;
        }

        ApplyFriendTask task = new ApplyFriendTask(this, accountId);
        ((Activity) myCtx).runOnUiThread(task);
    }

    public void applyFriendFinished(boolean isSuccess) {
        if (this.queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        // A caller thread id of 2 delivers the result on the GL thread. Any other value, including
        // the default 1, uses the UI thread.
        if (this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new ApplyFriendGLTask(this, isSuccess));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new ApplyFriendUiTask(this, isSuccess));
        }
    }

    @Override
    public void ntQueryFriendList() {
        if (rejectIfGuestLogined("ntQueryFriendList")) {
            return;
        }

        QueryFriendListTask task = new QueryFriendListTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    @Override
    public void ntQueryFriendListInGame() {
        if (rejectIfGuestLogined("ntQueryFriendListInGame")) {
            return;
        }

        QueryFriendListInGameTask task = new QueryFriendListInGameTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    public void queryFriendListInGameFinished(List<AccountInfo> friendList) {
        if (this.queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QueryFriendListInGameGLTask(this, friendList));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QueryFriendListInGameUiTask(this, friendList));
        }
    }

    public void queryFriendListFinished(List<AccountInfo> friendList) {
        if (this.queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QueryFriendListGLTask(this, friendList));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QueryFriendListUiTask(this, friendList));
        }
    }

    @Override
    public void ntQueryAvailablesInvitees() {
        if (rejectIfGuestLogined("ntQueryAvailablesInvitees")) {
            return;
        }

        QueryInviteesTask task = new QueryInviteesTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    public void queryAvailablesInviteesFinished(List<AccountInfo> inviteeList) {
        if (this.queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QueryInviteesGLTask(this, inviteeList));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QueryInviteesUiTask(this, inviteeList));
        }
    }

    @Override
    public void ntQueryMyAccount() {
        if (rejectIfGuestLogined("ntQueryMyAccount")) {
            return;
        }

        QueryMyAccountTask task = new QueryMyAccountTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    public void queryMyAccountFinished(AccountInfo myAccount) {
        if (this.queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (this.getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QueryMyAccountGLTask(this, myAccount));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QueryMyAccountUiTask(this, myAccount));
        }
    }

    @Override
    public void setQueryRankListener(QueryRankListener listener, int threadId) {
    	for (String key : sdkInstMap.keySet()) {
        	SdkBase inst = sdkInstMap.get(key);
        	inst.setQueryRankListener(listener, threadId);
        }

        for (String key : loginSdkInstMap.keySet()) {
        	SdkBase inst = loginSdkInstMap.get(key);
        	inst.setQueryRankListener(listener, threadId);
        }

        this.queryRankListener = listener;
        setPropInt("RANK_CALLER_THREAD", threadId);
    }

    @Override
    public void ntQueryRank(QueryRankInfo rankInfo) {
        if (rejectIfGuestLogined("ntQueryRank")) {
            return;
        }

        QueryRankTask task = new QueryRankTask(this, rankInfo);
        ((Activity) myCtx).runOnUiThread(task);
    }

    public void queryRankFinished(List<AccountInfo> rankList) {
        if (this.queryRankListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryRankListener not set");
            return;
        }

        if (this.getPropInt("RANK_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QueryRankGLTask(this, rankList));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QueryRankUiTask(this, rankList));
        }
    }

    @Override
    public void ntUpdateRank(String code, double score) {
        if (rejectIfGuestLogined("ntUpdateRank")) {
            return;
        }

        UpdateRankTask task = new UpdateRankTask(this, code, score);
        ((Activity) myCtx).runOnUiThread(task);
    }

    public void updateRankFinished(boolean inUiThread) {
        if (this.queryRankListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryRankListener not set");
            return;
        }

        if (this.getPropInt("RANK_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new UpdateRankGLTask(this, inUiThread));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new UpdateRankUiTask(this, inUiThread));
        }
    }

    public void updateAchievementFinished(boolean inUiThread) {
        if (this.queryRankListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryRankListener not set");
            return;
        }

        if (this.getPropInt("RANK_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new UpdateAchievementGLTask(this, inUiThread));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new UpdateAchievementUiTask(this, inUiThread));
        }
    }

    @Override
    public void setQuestListener(OnQuestListener listener, int threadId) {
    	for (String key : sdkInstMap.keySet()) {
        	SdkBase inst = sdkInstMap.get(key);
        	inst.setQuestListener(listener, threadId);
        }

        for (String key : loginSdkInstMap.keySet()) {
        	SdkBase inst = loginSdkInstMap.get(key);
        	inst.setQuestListener(listener, threadId);
        }

        this.questListener = listener;
        setPropInt("QUEST_CALLER_THREAD", threadId);
    }

    public void onQuestCompleted(String questId) {
        if (this.questListener == null) {
            UniSdkUtils.e("UniSDK Base", "OnQuestListener not set");
            return;
        }

        if (this.getPropInt("QUEST_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new QuestCompletedGLTask(this, questId));
        } else {
            ((Activity) this.myCtx).runOnUiThread(new QuestCompletedUiTask(this, questId));
        }
    }

    @Override
    public void ntShare(ShareInfo shareInfo) {
        ShareTask task = new ShareTask(this, shareInfo);
        ((Activity) myCtx).runOnUiThread(task);
    }

    /**
     * Share arguments must pass every generic child SDK and then this instance, and the first
     * failure stops the check. Login SDKs are not consulted.
     */
    @Override
    public boolean ntCheckArgs(ShareInfo shareInfo) {
    	UniSdkUtils.d("UniSDK Base", "call ntCheckArgs");

    	for (String key : sdkInstMap.keySet()) {
        	SdkBase sdk = sdkInstMap.get(key);
        	if (!sdk.checkArgs(shareInfo)) {
        		return false;
        	}
        }

        return this.checkArgs(shareInfo);
    }

    public void ntOpenGmView() {
        OpenGmViewTask task = new OpenGmViewTask(this);
        ((Activity) myCtx).runOnUiThread(task);
    }

    /**
     * An order id of up to 64 characters passes, and 65 or more fails. A null id throws
     * NullPointerException.
     */
    public boolean isValidOrderId(String orderId) {
        if (orderId.length() <= 64) {
            return true;
        } else {
            return false;
        }
    }
}
