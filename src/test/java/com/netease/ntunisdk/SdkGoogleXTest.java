/*
 * Drives the SDK's Google sign-in login and logout under Robolectric, with the sign-in screen
 * answered by result intents built by GoogleSignIn test helpers. Each test calls ntLogin and idles
 * the main looper until the SDK has started the sign-in activity for a result. It then feeds a
 * result back through handleOnActivityResult and checks the codes the listeners received and the
 * session props left on the SDK. setUp registers the login listener before ntInit, so every login
 * code reported afterwards lands in loginCodes.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.SdkMgr;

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
public class SdkGoogleXTest {
    private Activity activity;
    private GamerInterface sdk;
    /**
     * Login codes in the order the listener received them; JUnit builds a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<Integer> loginCodes = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so SdkMgr.init is handed a
        // live activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        sdk = SdkMgr.getInst();
        sdk.setLoginListener(new OnLoginDoneListener() {
            public void loginDone(int code) {
                loginCodes.add(code);
            }
        }, 1);
        sdk.ntInit(new OnFinishInitListener() {
            public void finishInit(int code) {
            }
        });
    }

    /**
     * Returns the intent the SDK started for a result. getNextStartedActivityForResult yields null
     * if nothing was started, and reading .intent would then fail the test with a
     * NullPointerException.
     */
    private Intent loginUntilSignInScreen() {
        sdk.ntLogin();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * The result is delivered under request code 9001 with RESULT_OK in every case, a cancel
     * included, so the outcome travels only in the result intent; one idle lets the listener
     * callback run.
     */
    private void answer(Intent signIn, Intent result) {
        sdk.handleOnActivityResult(9001, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginWithThePickedAccountSetsTheSessionProps() {
        Intent signIn = loginUntilSignInScreen();
        answer(signIn, GoogleSignIn.pickAccount(signIn, "gid-7", "Seven", "seven@mail.test"));

        // Exactly one login callback, with code 0, for the picked account.
        assertEquals(Collections.singletonList(0), loginCodes);
        assertEquals("gid-7", sdk.getPropStr("UIN"));
        // Only the tail of SESSION is checked: it must end with the account id.
        assertTrue(sdk.getPropStr("SESSION").endsWith("gid-7"));
        assertEquals("seven@mail.test", sdk.getPropStr("UEMAIL"));
        String sauth = sdk.getPropStr("SAUTH_STR");
        assertTrue(sauth, sauth.contains("login_channel=google") && sauth.contains("gameid=g105na"));
    }

    @Test
    public void cancelledSignInEndsTheLoginWithCodeTen() {
        Intent signIn = loginUntilSignInScreen();
        answer(signIn, GoogleSignIn.cancelSignIn());
        // A cancelled sign-in reports code 10 once and leaves UIN unset.
        assertEquals(Collections.singletonList(10), loginCodes);
        assertNull(sdk.getPropStr("UIN"));
    }

    @Test
    public void logoutClearsTheAccountAndTellsTheGame() {
        Intent signIn = loginUntilSignInScreen();
        answer(signIn, GoogleSignIn.pickAccount(signIn, "gid-8", "Eight", "eight@mail.test"));
        // The logout listener is attached only after login has finished, so this list holds
        // nothing but logout codes.
        final List<Integer> logoutCodes = new ArrayList<Integer>();
        sdk.setLogoutListener(new OnLogoutDoneListener() {
            public void logoutDone(int code) {
                logoutCodes.add(code);
            }
        }, 1);

        sdk.ntLogout();
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList(0), logoutCodes);
        assertNull(sdk.getPropStr("UIN"));
        // LOGIN_STAT must read 0 once the logout is done.
        assertEquals(0, sdk.getPropInt("LOGIN_STAT", 0));
    }
}
