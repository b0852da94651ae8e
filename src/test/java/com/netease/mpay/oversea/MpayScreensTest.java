/*
 * Drives MpayOverseaApi's login entry points against a local MpayServer under Robolectric, with
 * the test acting for Android. open() takes the intent the caller started, checks its launch type
 * and builds an MpayActivity from it. Each test starts from a wiped device record, no stored login
 * and a cleared logged-in flag, and setUp's auto-login check must answer false on that state.
 * Results arrive through the shared callback, which writes one string into answer. Tests read that
 * string through MpayCoreTest.await, or directly when the API answers synchronously.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.netease.localserver.MpayServer;
import com.netease.mpay.oversea.core.ClickThrottle;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.ui.TransmissionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The login screens as MpayOverseaApi opens them (login, autoLogin, channelLogin), with the test
 * playing Android: it starts each MpayActivity the SDK asks for and clicks what a player clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayScreensTest {
    private MpayServer server;
    private Activity game;
    private MpayOverseaApi api;
    private final AtomicReference<String> answer = new AtomicReference<>();
    private final MpayLoginCallback callback = new MpayLoginCallback() {
        public void onUserLogout() {
            answer.set("logout");
        }

        public void onDialogFinish(User user) {
            answer.set("dialog " + (user == null ? null : user.uid));
        }

        public void onLoginSuccess(User user) {
            answer.set("success " + user.uid + " type " + user.loginType + " device " + user.deviceId);
        }

        public void onFailure(int code, String message) {
            answer.set("failure " + code + " " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MpayServer(1, 3);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = new MpayOverseaApi(game, "udid-9", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        api.enableRequestSdcardPermission(false);
        ProviderHub hub = new ProviderHub(game, "g105na");
        hub.getDeviceProvider().wipeDeviceInfo();
        hub.getLoginProvider().clearLoginInfo();
        SdkManager.getChannelData().loggedIn.set(false);
        // the game's start: may it log in by itself? (loads the device and the game config)
        final AtomicReference<Boolean> auto = new AtomicReference<>();
        api.shouldAutoLogin(new CheckAutoLoginCallback() {
            public void shouldAutoLogin(boolean should) {
                auto.set(should);
            }
        });
        // With nothing stored, the game must not be allowed to log in by itself.
        assertEquals(false, MpayCoreTest.await(auto));
        ClickThrottle.clearAll();
    }

    @After
    public void tearDown() {
        server.stop();
        // the sign-in stand-ins keep their users in the process
        Auth.GoogleSignInApi.signOut(new GoogleApiClient.Builder(game).build());
        AccessToken.setCurrentAccessToken(null);
    }

    /** Android: starts the MpayActivity that caller asked for. */
    private MpayActivity open(Activity caller, int launchType) {
        // getNextStartedActivityForResult returns null if the caller started nothing, so a missing
        // launch fails here. The launch type check catches a wrong screen being opened.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(launchType, intent.getIntExtra("launch_type", -1));
        MpayActivity screen = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        // Idles the main looper so that work the page posted during setup has run before the test
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The channel's sign-in screen that the login page started, and its request code. */
    private static ShadowActivity.IntentForResult signInScreen(Activity page) {
        // The page must have started an activity for a result; tests answer it with receiveResult
        // on that same page.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertTrue(started != null);
        return started;
    }

    private String storedUid() {
        return new ProviderHub(game, "g105na").getLoginProvider().getCurrentLogin().uid;
    }

    private static List<String> buttons(ViewGroup home) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < home.getChildCount(); i++) {
            // Only children that contain the channel label view count, so any other child of the
            // home layout is skipped.
            TextView text = home.getChildAt(i).findViewById(R.id.netease_mpay_oversea__switch_channel_text);
            if (text != null) {
                labels.add(text.getText().toString());
            }
        }
        return labels;
    }

    private static void click(ViewGroup home, String label) {
        for (int i = 0; i < home.getChildCount(); i++) {
            TextView text = home.getChildAt(i).findViewById(R.id.netease_mpay_oversea__switch_channel_text);
            // The first child whose label matches gets the click; if none matches, the test fails
            // with the missing label.
            if (text != null && label.contentEquals(text.getText())) {
                home.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static void confirmDialog() {
        // Presses the positive button of the newest alert dialog, then idles so whatever that
        // button posted has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shared guest path: login opens the picker (29), whose Guest button opens the login flow
     * (27). Both screens must be finishing once the answer arrives, and the callback's string is
     * returned for later comparison.
     */
    private String loginAsGuest() throws Exception {
        api.login(callback);
        MpayActivity picker = open(game, 29);
        ViewGroup home = picker.findViewById(R.id.netease_mpay_oversea__channel_login_home);
        assertEquals(List.of("Guest", "Google"), buttons(home));
        click(home, "Guest");
        MpayActivity guest = open(picker, 27);
        String result = MpayCoreTest.await(answer);
        assertTrue(picker.isFinishing() && guest.isFinishing());
        return result;
    }

    @Test
    public void loginShowsTheConfiguredChannelsAndGuestLogsIn() throws Exception {
        String result = loginAsGuest();
        LoginInfo stored = new ProviderHub(game, "g105na").getLoginProvider().getCurrentLogin();
        String device = new ProviderHub(game, "g105na").getDeviceProvider().getRecord().name;
        // Type 1 matches the login_type the server received for the guest login.
        assertEquals("success " + stored.uid + " type 1 device " + device, result);
        assertEquals("1", server.lastRequest.get("/api/users/login").get("login_type"));
    }

    @Test
    public void thePlayerPicksGoogleAndSignsIn() throws Exception {
        api.login(callback);
        MpayActivity picker = open(game, 29);
        click((ViewGroup) picker.findViewById(R.id.netease_mpay_oversea__channel_login_home), "Google");
        MpayActivity page = open(picker, 27);
        ShadowActivity.IntentForResult signIn = signInScreen(page);
        // Answers the sign-in screen as if the player chose account g-7. The server's login
        // request then carries an auth code built from that account id.
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, GoogleSignIn.pickAccount(signIn.intent, "g-7", "Player 7", "p7@example.com"));
        String result = MpayCoreTest.await(answer);
        assertEquals("success " + storedUid() + " type 3 device " + new ProviderHub(game, "g105na").getDeviceProvider().getRecord().name, result);
        assertEquals("authcode:g105na-local-web-client:g-7", server.lastRequest.get("/api/users/login").get("auth_code"));
        assertTrue(picker.isFinishing() && page.isFinishing());
    }

    @Test
    public void channelLoginGoesStraightToFacebook() throws Exception {
        api.channelLogin(4, callback);
        MpayActivity page = open(game, 27);
        ShadowActivity.IntentForResult signIn = signInScreen(page);
        // channelLogin(4) skips the picker and opens the login flow directly, whose sign-in runs
        // under LoginManager's request code.
        assertEquals(LoginManager.REQUEST_CODE, signIn.requestCode);
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, LoginManager.pickAccount(signIn.intent, "fb-7"));
        String result = MpayCoreTest.await(answer);
        // The device part is cut from the answer, so only uid and type are compared.
        assertEquals("success " + storedUid() + " type 4", result.replaceAll(" device .*", ""));
        assertEquals("fb-7", server.lastRequest.get("/api/users/login").get("account"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aCancelOnTheSignInScreenReachesTheGameAsACancel() throws Exception {
        api.channelLogin(3, callback);
        MpayActivity page = open(game, 27);
        ShadowActivity.IntentForResult signIn = signInScreen(page);
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, GoogleSignIn.cancelSignIn());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failure 1000 Login was cancelled.", MpayCoreTest.await(answer));
        assertTrue(page.isFinishing());
        // A cancel never reaches the server: no login request was recorded.
        assertNull(server.lastRequest.get("/api/users/login"));
    }

    @Test
    public void autoLoginTakesUpTheStoredLogin() throws Exception {
        String first = loginAsGuest();
        answer.set(null);
        ClickThrottle.clearAll();
        // Clears the same state setUp clears, so the second login starts like the first.
        SdkManager.getChannelData().loggedIn.set(false);

        api.autoLogin(callback);
        MpayActivity picker = open(game, 29);
        // autoLogin still goes through the picker, which opens the token login (launch type 0)
        // itself.
        MpayActivity token = open(picker, 0);
        assertEquals(first, MpayCoreTest.await(answer));
        assertTrue(picker.isFinishing() && token.isFinishing());
        // the stored session went to the server as a token login
        assertEquals("-1", server.lastRequest.get("/api/users/login").get("login_type"));
    }

    @Test
    public void aRefusedTokenFallsBackToTheStoredChannel() throws Exception {
        String first = loginAsGuest();
        answer.set(null);
        ClickThrottle.clearAll();
        ProviderHub hub = new ProviderHub(game, "g105na");
        LoginInfo stored = hub.getLoginProvider().getCurrentLogin();
        // Replaces the stored session with one the server will refuse.
        stored.token = "expired-session";
        hub.getLoginProvider().saveLoginInfo(stored);

        api.autoLogin(callback);
        MpayActivity picker = open(game, 29);
        MpayActivity token = open(picker, 0);
        // Polls for up to about five seconds (500 rounds of 10 ms), idling the main looper each
        // round, until the token page finishes.
        for (int i = 0; i < 500 && !token.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The refused token alone sends nothing to the game's callback.
        assertNull(answer.get());
        // the server refused the session: the guest login starts again and logs the same guest in
        open(token, 27);
        assertEquals(first, MpayCoreTest.await(answer));
    }

    @Test
    public void channelLoginOfAnUnknownChannelAnswers1002() throws Exception {
        api.channelLogin(42, callback);
        // The unknown channel is answered synchronously, so answer is read without waiting, and no
        // screen was started.
        assertEquals("failure 1002 This login method is not supported.", answer.get());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void closingThePickerAnswersACancel() throws Exception {
        api.login(callback);
        MpayActivity picker = open(game, 29);
        picker.findViewById(R.id.netease_mpay_oversea__close).performClick();
        // a cancel carries no message: no dialog, the answer at once
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals("failure 1000 Login was cancelled.", answer.get());
        assertTrue(picker.isFinishing());
        // Result code 0 is Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(picker).getResultCode());
    }

    @Test
    public void theGamesCallbackIsLetGoWhenTheLastScreenHoldingItIsGone() throws Exception {
        api.login(callback);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        // The payload as the screens unparcel it. Its callback id resolves through the same static
        // registry, so getCallback shows whether the entry still exists.
        TransmissionData.LoginData data = intent.getBundleExtra("data").getParcelable("data");
        // the picker, and the one it opens again with the same data after a logout
        ActivityController<MpayActivity> first = Robolectric.buildActivity(MpayActivity.class, intent).setup();
        ActivityController<MpayActivity> second = Robolectric.buildActivity(MpayActivity.class, intent).setup();
        // Finishing before destroy makes isFinishing true, so onDestroy releases. With two
        // holders, this first release leaves one and the callback stays.
        first.get().finish();
        first.destroy();
        assertNotNull(data.getCallback());
        second.get().finish();
        second.destroy();
        // The second release brings the count to zero and removes the callback.
        assertNull(data.getCallback());
    }

    @Test
    public void aServerThatIsDownFailsTheGuestLoginAndThePickerStaysOpen() throws Exception {
        api.login(callback);
        MpayActivity picker = open(game, 29);
        // Stopping the server only after the picker has opened makes just the guest login request
        // fail.
        server.stop();
        click((ViewGroup) picker.findViewById(R.id.netease_mpay_oversea__channel_login_home), "Guest");
        MpayActivity guest = open(picker, 27);
        // Waits up to about five seconds until the newest dialog is an alert other than the
        // progress dialog, which is the error.
        for (int i = 0; i < 500 && (ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Confirming the error lets the guest page finish.
        confirmDialog();
        // the guest page ends with the error; the picker lets the player choose again
        assertTrue(guest.isFinishing());
        assertFalse(picker.isFinishing());
        assertNull(answer.get());
    }
}
