// Stand-in for the WeChat OpenSDK (IWXAPI) in this project. There is no WeChat app here: sendReq
// leaves an auth request pending, which a test or the example answers with authorize (see
// WXAPIFactory); the answer comes back to the app's <package>.wxapi.WXEntryActivity.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
