/*
 * Delivers a notice message to the base SDK's startupListener; that listener must be set before
 * run(), or run() throws NullPointerException.
 */
package com.netease.ntunisdk.base;

final class NoticeMsgDoneTask implements Runnable {
    NoticeMsgDoneTask(SdkBase sdkBase, String s) {
        sdk = sdkBase;
        message = s;
    }

    @Override
    public final void run() {
        sdk.startupListener.getNoticeMsgDone(message);
    }

    final SdkBase sdk;
    final String message;
}
