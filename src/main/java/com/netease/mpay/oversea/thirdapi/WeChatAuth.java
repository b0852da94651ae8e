package com.netease.mpay.oversea.thirdapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.UUID;

/**
 * The WeChat auth in flight: the pending login that WeChatEntryActivity answers, and the state
 * that ties WeChat's answer to the request this app sent.
 */
public class WeChatAuth {

  public static class Session {
    /**
     * One pending login per process. A new start replaces the earlier callback, which then never
     * hears back.
     */
    private static final Session INSTANCE = new Session();

    private String appId;
    private LoginCallback callback;

    public static Session getInstance() {
      return INSTANCE;
    }

    synchronized void start(String appId, LoginCallback callback) {
      this.appId = appId;
      this.callback = callback;
    }

    public synchronized String getAppId() {
      return appId;
    }

    /**
     * Hands the callback out at most once, so a second answer from WeChat passes null on.
     */
    private synchronized LoginCallback take() {
      LoginCallback cb = callback;
      callback = null;
      return cb;
    }

    public void onCodeReceived(String code) {
      ApiLoginDispatcher.notifySuccess(null, code, take());
    }

    public void onFailed(int errCode) {
      ApiLoginDispatcher.notifyFailure(new ApiLoginError(errCode == BaseResp.ErrCode.ERR_USER_CANCEL
          ? ApiLoginError.ApiLoginErrorCode.LOGIN_CANCEL : ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED, errCode), take());
    }
  }

  /** The state of the last auth request, kept until WeChat's answer is checked against it. */
  public static class StateStore {
    private final SharedPreferences prefs;

    public StateStore(Context context) {
      prefs = context.getSharedPreferences("netease_mpay_oversea__wechat_auth", Context.MODE_PRIVATE);
    }

    public String newState() {
      String state = UUID.randomUUID().toString();
      prefs.edit().putString("state", state).apply();
      return state;
    }

    /** true once for the state of the last request; the saved state is used up either way. */
    public boolean verifyState(String state) {
      String saved = prefs.getString("state", null);
      // Removed before comparing, so a state can be matched only once, even when the check fails.
      prefs.edit().remove("state").apply();
      // With no saved state, meaning no request was sent, nothing matches.
      return saved != null && saved.equals(state);
    }
  }
}
