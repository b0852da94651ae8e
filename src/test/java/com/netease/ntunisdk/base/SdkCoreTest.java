/*
 * Tests the core SDK object through a fake child channel, which records each call it receives as a
 * string in its calls list so a test can check what was forwarded and in what form. Every test
 * builds a fresh activity, calls SdkMgr.init with it and casts SdkMgr.getInst to SdkBase; a test
 * that needs a child merges one in under the key "child". Tests whose work is posted rather than
 * run at once drain the main looper, either once or through idle, before asserting. The cases
 * cover init order and result codes, aliased property keys, features set on a child, forwarding of
 * lifecycle, API and extend calls, feature updates, switch-account routing and a login failure
 * code.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /** A child channel as the program registers them, recording what reaches it. */
    static class Child extends SdkBase {
        final List<String> calls = new ArrayList<String>();
        /**
         * The code this child hands to the init listener; the tests use 0 for success and 5 for a
         * failing child.
         */
        int initCode;

        Child(Activity activity, int initCode) {
            super(activity);
            this.initCode = initCode;
        }

        /**
         * Reports initCode synchronously on the calling thread, so no looper draining is needed
         * before the init tests assert.
         */
        public void init(OnFinishInitListener listener) {
            calls.add("init");
            listener.finishInit(initCode);
        }

        public void extendFunc(String json) {
            calls.add("extendFunc " + json);
        }

        public void sdkOnResume() {
            calls.add("resume");
        }

        public void switchAccount() {
            calls.add("switchAccount");
        }

        public void updateApi(String name, String param) {
            calls.add("updateApi " + name + " " + param);
        }

        public String getChannel() {
            return "child";
        }

        /**
         * The empty and null-returning methods below record nothing, so a call to any of them
         * never shows up in calls.
         */
        public void checkOrder(OrderInfo info) {
        }

        public void login() {
        }

        public void logout() {
        }

        public void openManager() {
        }

        public void upLoadUserInfo() {
        }

        public String getLoginUid() {
            return null;
        }

        public String getLoginSession() {
            return null;
        }
    }

    private Activity activity;
    private SdkBase sdk;

    @Before
    public void setUp() {
        // setup drives the activity through its create, start and resume steps, so it is usable as
        // the SDK's context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        sdk = (SdkBase) SdkMgr.getInst();
    }

    private Child addChild(int initCode) {
        Child child = new Child(activity, initCode);
        // A singleton map, so each test has at most one child, and its recorded calls are the only
        // forwarding evidence.
        sdk.mergeSdkInstMap(Collections.<String, SdkBase>singletonMap("child", child));
        return child;
    }

    /**
     * Five rounds of draining the main looper with a 50 ms sleep after each, about 250 ms in all,
     * so work posted from other threads has time to arrive and then run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void initRunsEachChildThenTheLoginChannelAndEndsInFinishInit() {
        Child child = addChild(0);
        final List<Integer> codes = new ArrayList<Integer>();
        sdk.ntInit(new OnFinishInitListener() {
            public void finishInit(int code) {
                codes.add(code);
            }
        });
        assertTrue(child.calls.contains("init"));
        // The listener must fire exactly once, with the child's code 0 passed through.
        assertEquals(Collections.singletonList(0), codes);
        assertTrue("the login channel ran its init", sdk.hasFeature("FEATURE_HAS_LOGOUT"));
        assertEquals("google", sdk.getChannel());
        assertEquals("settings from the assets", "g105na", sdk.getPropStr("JF_GAMEID"));
    }

    @Test
    public void aChildWhoseInitFailsEndsInitWithCodeOneBeforeTheLoginChannel() {
        // The child reports 5, yet the listener is expected to get 1, once, and the logout feature
        // stays unset.
        addChild(5);
        final List<Integer> codes = new ArrayList<Integer>();
        sdk.ntInit(new OnFinishInitListener() {
            public void finishInit(int code) {
                codes.add(code);
            }
        });
        assertEquals(Collections.singletonList(1), codes);
        assertFalse(sdk.hasFeature("FEATURE_HAS_LOGOUT"));
    }

    @Test
    public void propertyStoreKeepsValuesUnderTheirAliases() {
        // UID is read back as UIN, NT_ROLE as ROLE and JF_CLIENT_KEY as JF_LOG_KEY.
        sdk.setPropStr("UID", "u-1");
        assertEquals("u-1", sdk.getPropStr("UIN"));
        sdk.setPropStr("NT_ROLE", "r");
        assertEquals("r", sdk.getPropStr("ROLE"));
        sdk.setPropStr("JF_CLIENT_KEY", "k");
        assertEquals("k", sdk.getPropStr("JF_LOG_KEY"));
        sdk.setPropStr("LEVEL", "high");
        // "high" is not a number, so getPropInt falls back to the default 7.
        assertEquals(7, sdk.getPropInt("LEVEL", 7));
        // A MODE_HAS_ key set to 1 is expected to show up as the matching FEATURE_HAS_ feature.
        sdk.setPropInt("MODE_HAS_X", 1);
        assertTrue(sdk.hasFeature("FEATURE_HAS_X"));
        assertEquals("fallback", sdk.getPropStr("MISSING", "fallback"));
    }

    @Test
    public void featureOfAChildCountsForTheWholeSdk() {
        Child child = addChild(0);
        // Checked false first, so the later true can only come from the child's setFeature.
        assertFalse(sdk.hasFeature("FEATURE_HAS_SWITCH_ACCOUNT"));
        child.setFeature("FEATURE_HAS_SWITCH_ACCOUNT", true);
        assertTrue(sdk.hasFeature("FEATURE_HAS_SWITCH_ACCOUNT"));
    }

    @Test
    public void lifecycleReachesTheChildren() {
        Child child = addChild(0);
        sdk.handleOnResume();
        assertEquals(Collections.singletonList("resume"), child.calls);
    }

    @Test
    public void updateApiReachesEachChildWithTheRequestedApiName() {
        Child child = addChild(0);
        sdk.ntUpdateApi("friends", "p1");
        // One drain of the main looper is enough for the forward to run.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("updateApi friends p1"), child.calls);
    }

    @Test
    public void featuresApplyWhenTheServersMd5EndsInALineBreak() {
        String features = "{\"features\":{\"NEW_FEATURE\":{\"type\":\"String\",\"value\":\"on\"}}}";
        // The expected md5 is the body's hex digest with "\n" appended, and the new property must
        // still be applied.
        new FeatureUpdateCallback(sdk, FeatureUpdater.md5Hex(features.getBytes()) + "\n", true).ProcessResult(features);
        assertEquals("on", sdk.getPropStr("NEW_FEATURE"));
    }

    @Test
    public void switchAccountGoesToTheFirstChildThatCanSwitch() throws Exception {
        Child child = addChild(0);
        // Without the feature the child is skipped and records nothing.
        sdk.ntSwitchAccount();
        idle();
        assertTrue(child.calls.isEmpty());
        child.setFeature("FEATURE_HAS_SWITCH_ACCOUNT", true);
        sdk.ntSwitchAccount();
        idle();
        assertEquals(Collections.singletonList("switchAccount"), child.calls);
    }

    @Test
    public void extendFuncReachesEveryChannelAndCallsBackAfterTheFlush() throws Exception {
        Child child = addChild(0);
        final List<String> toGame = new ArrayList<String>();
        sdk.setExtendFuncListener(new OnExtendFuncListener() {
            public void onExtendFuncCall(String json) {
                toGame.add(json);
            }
        }, 1);

        String json = "{\"methodId\":\"openPage\"}";
        sdk.ntExtendFunc(json);
        idle();
        assertEquals(Collections.singletonList("extendFunc " + json), child.calls);

        // Before flushPendingFuncCalls this call is held, so the game listener must still be
        // empty.
        child.extendFuncCall("{\"methodId\":\"a\"}");
        assertTrue("held until the SDK is ready", toGame.isEmpty());
        child.flushPendingFuncCalls();
        child.extendFuncCall("{\"methodId\":\"b\"}");
        // After the flush the held "a" arrives first and "b" then passes straight through, keeping
        // the order of the calls.
        assertEquals(java.util.Arrays.asList("{\"methodId\":\"a\"}", "{\"methodId\":\"b\"}"), toGame);
    }

    @Test
    public void aLoginThatNeedsAnSdkuidWithNoGas3UrlEndsFailed() throws Exception {
        final List<Integer> codes = new ArrayList<Integer>();
        sdk.setLoginListener(new OnLoginDoneListener() {
            public void loginDone(int code) {
                codes.add(code);
            }
        }, 1);
        // A login that needs an sdkuid but has an empty GAS3 url is expected to report code 10,
        // once.
        sdk.setPropInt("UNISDK_JF_GET_SDKUID", 1);
        sdk.setPropStr("UNISDK_JF_GAS3_URL", "");
        sdk.loginDone(0);
        idle();
        assertEquals(Collections.singletonList(10), codes);
    }

    @Test
    public void saveClientLogIsHandledByTheSdkAndNotForwarded() throws Exception {
        Child child = addChild(0);
        // saveClientLog is expected to be handled by the SDK itself, so the child records nothing.
        sdk.ntExtendFunc("{\"methodId\":\"saveClientLog\"}");
        idle();
        assertTrue(child.calls.isEmpty());
    }
}
