/*
 * Exercises CCVoiceEngine's static entry points in the order a game uses them: start, set format,
 * send a control order, read state, close. Along the way it checks that the engine drives speaker
 * routing from headset broadcasts while open, and stops once closed. Every call returns 0 on
 * success.
 */
package com.netease.cc.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCVoiceEngineTest {

    @Test
    public void callsReachTheNativeEngineWhichRunsTheAudioRoutingUntilClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(0, CCVoiceEngine.StartCCMini(app, true));
        assertEquals(0, CCVoiceEngine.SetAudioFormat(1));
        // Routing starts asynchronously after start, so the speaker state is polled.
        awaitSpeaker(audio, true);
        plugHeadset(app, 1);
        awaitSpeaker(audio, false);

        // A 400-character token checks that a long order passes through intact.
        String order = "{\"cmd\":\"join\",\"room\":\"7\",\"token\":\"" + "t".repeat(400) + "\"}";
        JNIRetObject control = CCVoiceEngine.ControlMini(order, 2);
        assertEquals(0, control.code);
        // The control reply carries the order back verbatim under "order".
        assertEquals(order, new JSONObject(control.data).getString("order"));

        JSONObject state = new JSONObject(CCVoiceEngine.GetJsonData().data);
        assertTrue(state.getBoolean("started"));
        assertEquals(1, state.getInt("format"));
        // The state keeps the last order per type, keyed by the type number as a string, here "2".
        assertEquals(order, state.getJSONObject("last").getString("2"));

        assertEquals(0, CCVoiceEngine.CloseCCMini());
        plugHeadset(app, 0);
        // Gives any remaining handling time to act before the check. A live routing would have
        // turned the speaker back on after the unplug.
        Thread.sleep(200);
        assertFalse("the routing was disposed", audio.isSpeakerphoneOn());
    }

    private static void plugHeadset(Application app, int state) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        // Delivers the broadcast by running the main looper's queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitSpeaker(AudioManager audio, boolean on) throws InterruptedException {
        for (int i = 0; i < 200 && audio.isSpeakerphoneOn() != on; i++) {
            Thread.sleep(10);
        }
        assertEquals(on, audio.isSpeakerphoneOn());
    }
}
