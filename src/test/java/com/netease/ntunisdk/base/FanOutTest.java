/*
 * Checks that the two-argument ntPresentQRCodeScanner on the main SDK reaches a merged child
 * channel, where both the no-argument and the (param, mode) presentQRCodeScanner run, in that
 * order. The child is an anonymous subclass of SdkCoreTest.Child that records each call in its
 * calls list.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FanOutTest {

    @Test
    public void scannerWithParamsReachesTheChildChannelsInBothForms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        SdkBase sdk = (SdkBase) SdkMgr.getInst();
        SdkCoreTest.Child child = new SdkCoreTest.Child(activity, 0) {
            public void presentQRCodeScanner() {
                calls.add("scanner");
            }

            public void presentQRCodeScanner(String param, int mode) {
                calls.add("scanner " + param + " " + mode);
            }
        };
        // Merges the child into the SDK's channel map under the key "child", so calls fan out to
        // it.
        sdk.mergeSdkInstMap(Collections.<String, SdkBase>singletonMap("child", child));

        sdk.ntPresentQRCodeScanner("pay", 1);
        // The calls are checked only after one idle of the main looper.
        ShadowLooper.idleMainLooper();

        assertEquals("[scanner, scanner pay 1]", child.calls.toString());
    }
}
