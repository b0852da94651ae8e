package com.netease.mpay.oversea.web;

/**
 * What an SDK web page is told about the app: orientation, SDK version, debug.
 */
public class Config {
    /**
     * Fixed once built; WebViewEx puts landscape and version into the user agent.
     */
    public final boolean landscape;
    public final String version;
    public final boolean debug;

    public Config(boolean landscape, String version, boolean debug) {
        this.landscape = landscape;
        this.version = version;
        this.debug = debug;
    }
}
