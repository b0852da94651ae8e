// Stand-in for the WeChat OpenSDK (WXAPIFactory) in this project; also plays the WeChat app: the
// pending auth request is answered by authorize, which gives the Intent WeChat starts the app's
// <package>.wxapi.WXEntryActivity with. The auth code is made from the app id and the user.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static String pendingAppId;
    private static SendAuth.Req pending;

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return appId.equals(id);
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (WXAPIFactory.class) {
                    pendingAppId = appId;
                    // Any request other than SendAuth.Req throws ClassCastException in this stub,
                    // unlike the real sendReq, which takes other request types too.
                    pending = (SendAuth.Req) req;
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("_wxapi_errcode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("_wxapi_errcode", BaseResp.ErrCode.ERR_OK);
                resp.code = intent.getStringExtra("_wxapi_code");
                resp.state = intent.getStringExtra("_wxapi_state");
                handler.onResp(resp);
                return true;
            }
        };
    }

    /**
     * The user answers the pending auth request in WeChat: as openId, or refuses (null). The Intent
     * WeChat then starts the app's entry activity with; null when no request is pending.
     */
    public static synchronized Intent authorize(Context context, String openId) {
        if (pending == null) {
            return null;
        }
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"))
                .putExtra("_wxapi_state", pending.state)
                .putExtra("_wxapi_errcode", openId == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK);
        if (openId != null) {
            intent.putExtra("_wxapi_code", "wx:" + pendingAppId + ":" + openId);
        }
        pending = null;
        return intent;
    }
}
