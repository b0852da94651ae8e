/*
 * Checks that MpPermisson sends permission requests and rationale queries to the activity stored
 * in UnityPlayer.currentActivity.
 */
package com.netease.cutoutlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MpPermissonTest {

    @Test
    public void requestAndRationaleGoToTheCurrentUnityActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MpPermisson reads the activity from this static, so it must be set before any call.
        UnityPlayer.currentActivity = activity;
        String[] wanted = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

        MpPermisson.requestPermissons(wanted);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Requests are sent with code 100, and the permissions go through in the order given.
        assertEquals(100, request.requestCode);
        assertArrayEquals(wanted, request.requestedPermissions);

        // The rationale answer comes from the package manager, false by default and true once the
        // shadow flag is set.
        assertFalse(MpPermisson.getShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertTrue(MpPermisson.getShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));
    }
}
