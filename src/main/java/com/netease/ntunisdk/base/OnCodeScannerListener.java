/*
 * Single callback taking an int result code and a content string.
 */
package com.netease.ntunisdk.base;

public interface OnCodeScannerListener {
    void codeScannerDone(int resultCode, String content);
}
