package com.netease.uu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UUSDKTest {

    @Test
    public void installedOnlyWhenThePackageManagerHoldsUU() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(UUSDK.isUUAppInstalled(app));
        PackageInfo uu = new PackageInfo();
        uu.packageName = "com.netease.uu";
        shadowOf(app.getPackageManager()).installPackage(uu);
        assertTrue(UUSDK.isUUAppInstalled(app));
    }

    @Test
    public void boostStartsOnlyWhenSomethingHandlesTheScheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(UUSDK.startBoost(activity, "g105na"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ComponentName handler = new ComponentName("com.netease.uu", "com.netease.uu.Boost");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("uu-mobile");
        // The activity is registered first and then given the filter, so that intent resolution
        // finds a handler for the scheme.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);

        assertTrue(UUSDK.startBoost(activity, "g105na"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("uu-mobile://accelerate_game?gid=g105na", started.getDataString());
        // Masking leaves only the NEW_TASK bit, so other flags may be set. It must be clear,
        // because the intent is started from an activity.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
