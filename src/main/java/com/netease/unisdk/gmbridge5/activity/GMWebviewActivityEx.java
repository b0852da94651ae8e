package com.netease.unisdk.gmbridge5.activity;

/**
 * The GM page for Android 8.0 with a target of 8.1 or higher, where a translucent or floating
 * activity may not fix its orientation: GMWebviewActivity skips every orientation request for it.
 */
public class GMWebviewActivityEx extends GMWebviewActivity {
}
