package com.netease.unisdk.gmbridge5;

/**
 * Told when the GM web page closes.
 */
public interface IWebCloseListener {
    void onWebClose();
}
