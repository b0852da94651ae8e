/*
 * Sends the WeChat auth request and records what the answer needs: a fresh state saved in
 * WeChatAuth.StateStore, and the app id and callback held by WeChatAuth.Session. The callback
 * fires later, from the session, not from within this call.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;
import com.netease.mpay.oversea.config.ConfigUtils;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * WeChat login: sends an auth request to WeChat, whose answer comes back through
 * WeChatEntryActivity to WeChatAuth.Session; the auth code is the credential. WeChat has no silent
 * login.
 */
public class WeChatLogin extends LoginProvider {

  @Override
  public ArrayList<LoginParam> buildParams(String uid, String code) {
    ArrayList<LoginParam> params = new ArrayList<LoginParam>();
    // Only the auth code is sent; the uid argument is ignored.
    if (code != null) {
      params.add(new AuthCodeParam("auth_code", code));
    }
    return params;
  }

  @Override
  public void logout() {
  }

  @Override
  public void login(Activity activity, boolean silentOnly, LoginCallback callback) {
    String appId = ConfigUtils.getWechatAppId(activity);
    // A silent request or a missing app id fails at once, before any state is saved.
    if (silentOnly || TextUtils.isEmpty(appId)) {
      ApiLoginDispatcher.notifyFailure(new ApiLoginError(ApiLoginError.ApiLoginErrorCode.LOGIN_FAILED), callback);
      return;
    }
    IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, false);
    api.registerApp(appId);
    SendAuth.Req req = new SendAuth.Req();
    req.scope = "snsapi_userinfo";
    req.state = new WeChatAuth.StateStore(activity).newState();
    // start runs before sendReq, so an answer that comes back quickly already finds the callback.
    WeChatAuth.Session.getInstance().start(appId, callback);
    if (!api.sendReq(req)) {
      // A refused send fails through the session, which takes the callback so it fires once.
      WeChatAuth.Session.getInstance().onFailed(-1);
    }
  }

  @Override
  public LoginChannel getPlatform() {
    return LoginChannel.WECHAT;
  }
}
