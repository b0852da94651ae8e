package com.netease.cc.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCVoiceEngineTest {

    @Test
    public void callsReachTheNativeEngine() throws Exception {
        assertEquals(0, CCVoiceEngine.StartCCMini(RuntimeEnvironment.getApplication(), true));
        assertEquals(0, CCVoiceEngine.SetAudioFormat(1));

        String order = "{\"cmd\":\"join\",\"room\":\"7\"}";
        JNIRetObject control = CCVoiceEngine.ControlMini(order, 2);
        assertEquals(0, control.code);
        assertEquals(order, new JSONObject(control.data).getString("order"));

        JSONObject state = new JSONObject(CCVoiceEngine.GetJsonData().data);
        assertTrue(state.getBoolean("started"));
        assertEquals(1, state.getInt("format"));
        assertEquals(order, state.getJSONObject("last").getString("2"));

        assertEquals(0, CCVoiceEngine.CloseCCMini());
    }
}
