package com.netease.ntunisdk.base;

/**
 * What the game shares, and on which platform.
 */
public class ShareInfo {
    /**
     * Which platform to share to; an int field that defaults to 0.
     */
    private int shareChannel;

    public int getShareChannel() {
        return shareChannel;
    }

}
