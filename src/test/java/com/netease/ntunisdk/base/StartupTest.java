/*
 * Tests the two splash screens: StartupActivity launched with the class name of a game activity,
 * and the dialog splash shown after ntInit when SPLASH_SECOND is 1. Time is advanced on the main
 * looper with idleFor, so each check falls at a fixed point of the simulated clock.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void launcherSplashEndsByStartingTheGame() {
        // LAUNCHER_NAME names the activity class that is started when the splash ends.
        Intent launch = new Intent().putExtra(StartupActivity.LAUNCHER_NAME, "com.netease.g105na.GameActivity");
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        // Still open at 1000 ms but finished by 3000 ms, so the splash ends somewhere between the
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        assertEquals("com.netease.g105na.GameActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondSplashShowsAfterInitUntilTheGameClosesIt() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(game);
        GamerInterface sdk = SdkMgr.getInst();
        // SPLASH_SECOND is set before ntInit, so init shows the second splash.
        sdk.setPropInt("SPLASH_SECOND", 1);
        final List<Integer> inits = new ArrayList<Integer>();
        sdk.ntInit(new OnFinishInitListener() {
            public void finishInit(int code) {
                inits.add(code);
            }
        });
        // Idling runs init: finishInit is called once with 0, and the splash is the latest dialog
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertEquals("[0]", inits.toString());
        assertTrue(splash.isShowing());

        // ntCloseFlash hides the dialog within 1000 ms of looper time.
        sdk.ntCloseFlash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(splash.isShowing());
    }
}
