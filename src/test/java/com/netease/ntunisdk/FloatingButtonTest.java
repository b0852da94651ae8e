/*
 * Starts the floating-button service under Robolectric with overlay drawing allowed and reads its
 * private button view by reflection. It then checks that one tap starts nothing and a second tap
 * starts the deep-link activity with shouldCallback set to false. Built from that same intent, the
 * activity is expected to finish at once and start the startup activity.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {

    @Test
    public void secondTapBringsTheGameBackWithoutACallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted before the service is created, since the first assertion
        // expects the button to be attached already.
        ShadowSettings.setCanDrawOverlays(true);
        FloatingButtonService service = Robolectric.buildService(FloatingButtonService.class).create()
                .startCommand(0, 1).get();
        // Reflection ties the test to the private field name "button"; renaming it makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = FloatingButtonService.class.getDeclaredField("button");
        field.setAccessible(true);
        View button = (View) field.get(service);
        assertTrue("shown over other apps", button.isAttachedToWindow());

        // The first tap must start no activity; only the second one brings the game back.
        button.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        button.performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(UniDeepLinkActivity.class.getName(), back.getComponent().getClassName());
        // The default of true means a missing extra fails the check, so the intent has to carry
        // false explicitly.
        assertFalse(back.getBooleanExtra("shouldCallback", true));

        UniDeepLinkActivity link = Robolectric.buildActivity(UniDeepLinkActivity.class, back).create().get();
        assertTrue(link.isFinishing());
        // The startup activity is named by a string because its class is not imported here.
        assertEquals("com.netease.ntunisdk.base.StartupActivity",
                shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }
}
