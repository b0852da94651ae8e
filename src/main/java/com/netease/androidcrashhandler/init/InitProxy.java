package com.netease.androidcrashhandler.init;

import com.netease.androidcrashhandler.NTCrashHunterKit;

/**
 * The game's engine and resource versions, from the parameters set on the kit.
 */
public class InitProxy {
    private static final InitProxy sInstance = new InitProxy();

    public static InitProxy getInstance() {
        return sInstance;
    }

    /**
     * Both getters read the kit's parameters on every call, so later changes show. An absent key
     * gives "".
     */
    public String getEngineVersion() {
        return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().optString("engine_version");
    }

    public String getResVersion() {
        return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().optString("res_version");
    }
}
