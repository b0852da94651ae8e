/*
 * One callback, onExtendFuncCall, receiving a single JSON string.
 */
package com.netease.ntunisdk.base;

public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
