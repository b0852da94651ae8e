/*
 * One callback, onProtocolFinish, taking an int type.
 */
package com.netease.ntunisdk.base;

public interface OnProtocolFinishListener {
    void onProtocolFinish(int type);
}
