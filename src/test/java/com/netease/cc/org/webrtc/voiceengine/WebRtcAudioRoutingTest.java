/*
 * Drives WebRtcAudioRouting through system broadcasts and phone-call events and watches the
 * speakerphone flag. The routing applies changes asynchronously, so each expectation is polled
 * until it holds. setUp requires the speaker to be on once init() finishes with no headset
 * plugged, and tearDown disposes the routing so its receivers do not outlive the test.
 */
package com.netease.cc.org.webrtc.voiceengine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebRtcAudioRoutingTest {
    private Application app;
    private AudioManager audio;
    private WebRtcAudioRouting routing;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        routing = new WebRtcAudioRouting(app);
        routing.init();
        await(() -> audio.isSpeakerphoneOn());
    }

    @After
    public void tearDown() {
        routing.dispose();
    }

    @Test
    public void routeFollowsTheWiredHeadset() {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Runs the queued broadcast on the main looper so the routing's receiver sees it.
        shadowOf(Looper.getMainLooper()).idle();
        // A plugged headset (state 1) moves audio off the speaker; unplugging (state 0) moves it
        // back on.
        await(() -> !audio.isSpeakerphoneOn());

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> audio.isSpeakerphoneOn());
    }

    @Test
    public void aPhoneCallHoldsTheRouteUntilItEnds() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // During an off-hook call the event leaves the route alone, so the speaker stays on right
        // after it.
        routing.onEvent(1, 1);
        assertTrue(audio.isSpeakerphoneOn());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The route changes only once the call returns to idle.
        await(() -> !audio.isSpeakerphoneOn());
    }

    /**
     * Polls up to 200 times at 10 ms, about two seconds, then asserts once more so a timeout fails
     * on the condition's last value.
     */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
