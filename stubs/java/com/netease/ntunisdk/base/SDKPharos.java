// Stand-in for the network probe module ("pharos"), which is not part of this project: it keeps the
// context and listener it is given and logs each probe request it receives.
package com.netease.ntunisdk.base;

import android.content.Context;

public class SDKPharos {
    private static final SDKPharos INSTANCE = new SDKPharos();
    private Context context;
    private Object listener;

    public static SDKPharos getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPharosListener(Object listener) {
        this.listener = listener;
    }

    public void extendFunc(String json) {
        UniSdkUtils.i("UniSDK SDKPharos", "probe request (no probe module in this build): " + json);
    }
}
