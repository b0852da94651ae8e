/*
 * Receives the WeChat OpenSDK callback intent, checks the returned state against
 * WeChatAuth.StateStore, and passes either the auth code or an error code to the
 * WeChatAuth.Session singleton. Any failure while handling the intent or the response is reported
 * as onFailed(-1). The activity always finishes itself.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.widget.WindowHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("onCreate");
		try {
			WindowHelper.applyWindowFlags(getWindow());
		} catch (Throwable e) {
		}

		// Any failure while creating the API or handling the intent reports -1, unless the
		// activity is already finishing.
		try {
			String wxAppId = WeChatAuth.Session.getInstance().getAppId();
			wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
			wxApi.handleIntent(getIntent(), this);
		}catch (Exception e) {
			if (!isFinishing()) {
				WeChatAuth.Session.getInstance().onFailed(-1);
				finish();
			}
		}
		finish();
	}

	@Override
	public void onReq(BaseReq req){
		//DO NOTHING here
	}

	@Override
	public void onResp(BaseResp resp){
		Logger.log("onResp");
		try {
			// A response that is not a SendAuth.Resp, or a state that fails verification, lands in
			// the catch and reports -1.
			SendAuth.Resp response = (SendAuth.Resp) resp;
			String sessionKey = response.state;
			String finalSessionKey = sessionKey;
			if (!new WeChatAuth.StateStore(this).verifyState(finalSessionKey)) {
				throw new Exception();
			}
			// ERR_OK passes the code on; every other errCode, cancel and denial included, is
			// passed to onFailed unchanged.
			switch (response.errCode) {
				case BaseResp.ErrCode.ERR_OK: {
					Logger.log("ERR_OK");
					finish();
					WeChatAuth.Session.getInstance().onCodeReceived(response.code);
				}
				break;

				case BaseResp.ErrCode.ERR_USER_CANCEL:
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
				default: {
					Logger.log("default");
					finish();
					WeChatAuth.Session.getInstance().onFailed(response.errCode);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("Exception");
			WeChatAuth.Session.getInstance().onFailed(-1);
			finish();
		}
	}
}
