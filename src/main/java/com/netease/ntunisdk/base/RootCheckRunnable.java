/*
 * Checks for a su binary by running /system/xbin/which su and treats any output line as rooted.
 * Start or read errors count as not rooted. The process is destroyed afterwards, and 1 or 0 is
 * stored under UNISDKUTILS_IS_DEVICEROOTED3 only when an SdkMgr instance exists.
 */
package com.netease.ntunisdk.base;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class RootCheckRunnable implements Runnable {
    @Override
    public final void run() {
        boolean isRooted = false;
        Process process = null;
        BufferedReader in = null;

        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                isRooted = true;
            }
        } catch (Exception e) {
            // a failed lookup counts as not rooted
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        if (SdkMgr.getInst() != null) {
            SdkMgr.getInst().setPropInt("UNISDKUTILS_IS_DEVICEROOTED3", isRooted ? 1 : 0);
        }

    }
}
