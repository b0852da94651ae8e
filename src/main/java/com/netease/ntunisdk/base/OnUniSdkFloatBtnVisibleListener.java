/*
 * One callback passing the new visibility as a boolean.
 */
package com.netease.ntunisdk.base;

public interface OnUniSdkFloatBtnVisibleListener {
    void onSetFloatBtnVisible(boolean visible);
}
