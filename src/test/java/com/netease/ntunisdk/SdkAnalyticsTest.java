/*
 * Tests the Firebase analytics channel under Robolectric: how custom events are routed and typed,
 * dropped before init, flushed, and passed to the advert manager, plus remote-config calls
 * answered through the extend-func listener. setUp resets the fake remote config to a successful
 * fetch with three keys, initialises the SDK, keeps only listener messages that carry a "channel"
 * key, resumes, and clears the logged events. Most tests call init first; one relies on skipping
 * it. Asynchronous steps are reached either by idling the main looper or by polling with short
 * sleeps.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkAnalyticsTest {
    private Activity activity;
    private SdkBase sdk;
    /** The answers of the remote-config methods, which echo the request's channel. */
    private final List<String> toGame = new ArrayList<String>();
    /**
     * This is the shared list from loggedEvents; it grows as events are logged and is cleared in
     * setUp, so size checks count only the current test's events.
     */
    private final List<FirebaseAnalytics.Event> logged = FirebaseAnalytics.loggedEvents();

    @Before
    public void setUp() {
        // Both fake settings are static, so they are reset here; otherwise a failure or values
        // left by an earlier test would carry over.
        FirebaseRemoteConfig.setFetchFailure(null);
        FirebaseRemoteConfig.setServerValues(values("welcome", "hello", "max_level", "40", "double_xp", "true"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        sdk = (SdkBase) SdkMgr.getInst();
        sdk.setExtendFuncListener(new OnExtendFuncListener() {
            public void onExtendFuncCall(String json) {
                if (json.contains("\"channel\"")) {
                    toGame.add(json);
                }
            }
        }, 1);
        sdk.handleOnResume();
        // Clearing after handleOnResume keeps anything logged during setup out of the counts.
        logged.clear();
    }

    private static Map<String, String> values(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        // Reads alternating key and value arguments: values("max_level", "40") gives
        // {max_level=40}. An odd count throws at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private void init() {
        sdk.ntInit(new OnFinishInitListener() {
            public void finishInit(int code) {
            }
        });
    }

    private static void idle() {
        // Runs only tasks already due on the main looper and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the analytics channel's 2 s retry load the advert-side Firebase class. */
    private void awaitAdvertReady() throws Exception {
        // Advancing the clock 2 s lets the delayed retry run. The private flag is then polled for
        // up to about 2 s (100 × 20 ms), because the tests poll for it rather than read it once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Field ready = SdkFirebaseAnalytics.class.getDeclaredField("mAdvertReady");
        ready.setAccessible(true);
        Object channel = sdk.getSdkInstMap().get("firebase_analytics");
        for (int i = 0; i < 100 && !(Boolean) ready.get(channel); i++) {
            Thread.sleep(20);
        }
        assertTrue("advert side ready", (Boolean) ready.get(channel));
    }

    private JSONObject lastAnswer() throws Exception {
        // Parses the newest kept message; it throws if nothing has been kept yet.
        return new JSONObject(toGame.get(toGame.size() - 1));
    }

    @Test
    public void eventsForAdNetworksGoThroughTheAdvertManager() throws Exception {
        init();
        awaitAdvertReady();
        // With "ad_channel" set to "firebase;adjust", the event is expected both in Firebase and
        // in the advert manager. The routing key is removed from Firebase's parameters, and the
        // advert side gets the rest as JSON.
        sdk.ntTrackCustomEvent("purchase", "{\"ad_channel\":\"firebase;adjust\",\"price\":9.99,\"level\":5}");
        idle();
        assertEquals(1, logged.size());
        Bundle params = logged.get(0).params;
        assertEquals("purchase", logged.get(0).name);
        assertEquals(9.99, params.getDouble("price"), 0.0);
        assertEquals(5, params.getInt("level"));
        assertFalse(params.containsKey("ad_channel"));
        List<String> recorded = AdvertMgr.getInst().getRecordedEvents();
        // The recorded entry has the form "network name json", e.g. "adjust purchase
        // {\"price\":9.99,\"level\":5}".
        assertEquals("adjust purchase {\"price\":9.99,\"level\":5}", recorded.get(recorded.size() - 1));

        // without ad_channel, the value under a network's key is that network's whole parameter set
        sdk.ntTrackCustomEvent("equip", "{\"firebase\":{\"item\":\"shield\"},\"level\":2}");
        idle();
        assertEquals(2, logged.size());
        assertEquals("equip", logged.get(1).name);
        assertEquals("shield", logged.get(1).params.getString("item"));
        // Top-level "level" is absent because the object under "firebase" replaces the whole
        // parameter set.
        assertFalse(logged.get(1).params.containsKey("level"));
    }

    @Test
    public void plainEventIsLoggedByTheAnalyticsChannelWithTypedParams() {
        init();
        // Each JSON value is checked for its Bundle type. 3 becomes an int, 1.5 a double, and
        // 12345678901 a long because it exceeds the int range. The mixed array becomes the strings
        // "a" and "1", and the object under "firebase_analytics" is merged into the top level.
        sdk.ntTrackCustomEvent("level_up", "{\"level\":3,\"score\":1.5,\"big\":12345678901,"
                + "\"tags\":[\"a\",1],\"firebase_analytics\":{\"stage\":\"boss\"}}");
        idle();
        assertEquals(1, logged.size());
        Bundle params = logged.get(0).params;
        assertEquals(3, params.getInt("level"));
        assertEquals(1.5, params.getDouble("score"), 0.0);
        assertEquals(12345678901L, params.getLong("big"));
        assertArrayEquals(new String[]{"a", "1"}, params.getStringArray("tags"));
        assertEquals("nested params move to the top", "boss", params.getString("stage"));
        assertFalse(params.containsKey("firebase_analytics"));
    }

    @Test
    public void eventBeforeInitIsDroppedByTheAnalyticsChannel() {
        // With no init call, the event must not be logged at all.
        sdk.ntTrackCustomEvent("early", "{\"level\":1}");
        idle();
        assertTrue(logged.isEmpty());
    }

    @Test
    public void flushReachesEveryChannelsHook() {
        final List<String> flushed = new ArrayList<String>();
        // An anonymous subclass registered under "recorder" proves that flushing reaches an added
        // channel's hook exactly once.
        sdk.getSdkInstMap().put("recorder", new SdkFirebaseAnalytics(activity) {
            @Override
            protected void flushCustomEvents() {
                flushed.add("flush");
            }
        });
        sdk.ntFlushCustomEvents();
        idle();
        assertEquals(1, flushed.size());
    }

    @Test
    public void initHandsTheGameIdAndAdvertisingIdToTheAdvertManager() throws Exception {
        init();
        AdvertMgr mgr = AdvertMgr.getInst();
        // The advertising id is polled for up to about 2 s; the device-id check then requires the
        // same value under both keys.
        for (int i = 0; i < 100 && mgr.getPropStr("ANDROID_ADVERTISING_ID") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("g105na", mgr.getPropStr("JF_GAMEID"));
        assertNotNull(mgr.getPropStr("ANDROID_ADVERTISING_ID"));
        assertEquals(mgr.getPropStr("ANDROID_ADVERTISING_ID"), mgr.getPropStr("UNISDK_DEVICE_ID"));
    }

    @Test
    public void remoteConfigAnswersThroughExtendFunc() throws Exception {
        init();
        idle();
        // init followed by idle lets the first fetch finish and copy the values into the SDK
        // props.
        assertEquals("config copied into the props", "hello", sdk.getPropStr("welcome"));

        // The answer carries the value both under "result" and under the key itself. The channels
        // "firebase_analytics" and "firebase" are both accepted.
        sdk.ntExtendFunc("{\"methodId\":\"getString\",\"channel\":\"firebase_analytics\",\"key\":\"welcome\"}");
        assertEquals("hello", lastAnswer().getString("result"));
        assertEquals("hello", lastAnswer().getString("welcome"));
        sdk.ntExtendFunc("{\"methodId\":\"getLong\",\"channel\":\"firebase\",\"key\":\"max_level\"}");
        // The stored string "40" is answered as the number 40.
        assertEquals(40, lastAnswer().getLong("result"));
        sdk.ntExtendFunc("{\"methodId\":\"getBoolean\",\"channel\":\"firebase\",\"key\":\"double_xp\"}");
        assertTrue(lastAnswer().getBoolean("result"));
        sdk.ntExtendFunc("{\"methodId\":\"getAll\",\"channel\":\"firebase\"}");
        assertEquals("40", lastAnswer().getJSONObject("result").getString("max_level"));

        FirebaseRemoteConfig.setServerValues(values("welcome", "hi again"));
        int before = toGame.size();
        sdk.ntExtendFunc("{\"methodId\":\"fetchAndActivate\",\"channel\":\"firebase\"}");
        // Nothing is answered until the fetch completes on the looper.
        assertEquals("the answer waits for the fetch", before, toGame.size());
        idle();
        JSONObject answer = lastAnswer();
        assertEquals("fetchAndActivate", answer.getString("methodId"));
        // The result holds only the newly fetched values, and the props are updated to match.
        assertEquals("{\"welcome\":\"hi again\"}", answer.getJSONObject("result").toString());
        assertEquals("hi again", sdk.getPropStr("welcome"));
    }

    @Test
    public void callsBeforeTheConfigLoadsAndForOtherChannelsGetNoAnswer() {
        init();
        // Called before idle, so the config has not loaded yet and no answer may come.
        sdk.ntExtendFunc("{\"methodId\":\"getString\",\"channel\":\"firebase\",\"key\":\"welcome\"}");
        idle();
        sdk.ntExtendFunc("{\"methodId\":\"getString\",\"channel\":\"other\",\"key\":\"welcome\"}");
        // An unknown channel and a missing key must also go unanswered.
        sdk.ntExtendFunc("{\"methodId\":\"getString\",\"channel\":\"firebase\"}");
        assertTrue(toGame.toString(), toGame.isEmpty());
    }

    @Test
    public void afterAFailedFirstFetchRemoteConfigStaysClosedUntilAFetchAndActivateSucceeds() {
        // After a failed first fetch, no props are copied and getAll is ignored. The successful
        // fetchAndActivate and the getAll after it are the two answers expected.
        FirebaseRemoteConfig.setFetchFailure("offline");
        init();
        idle();
        assertEquals(null, sdk.getPropStr("max_level"));
        sdk.ntExtendFunc("{\"methodId\":\"getAll\",\"channel\":\"firebase\"}");
        assertTrue(toGame.toString(), toGame.isEmpty());
        FirebaseRemoteConfig.setFetchFailure(null);
        sdk.ntExtendFunc("{\"methodId\":\"fetchAndActivate\",\"channel\":\"firebase\"}");
        idle();
        sdk.ntExtendFunc("{\"methodId\":\"getAll\",\"channel\":\"firebase\"}");
        assertEquals("40", sdk.getPropStr("max_level"));
        assertEquals(toGame.toString(), 2, toGame.size());
        assertTrue(toGame.get(1), toGame.get(1).contains("\"max_level\":\"40\""));
    }

    @Test
    public void setUserPropertyGoesToAnalyticsWithoutAnswer() {
        init();
        idle();
        // The property must reach Firebase Analytics without producing any answer to the game.
        sdk.ntExtendFunc("{\"methodId\":\"setUserProperty\",\"channel\":\"firebase\",\"key\":\"vip\",\"value\":\"gold\"}");
        assertEquals("gold", FirebaseAnalytics.userProperties().get("vip"));
        assertTrue(toGame.toString(), toGame.isEmpty());
    }
}
