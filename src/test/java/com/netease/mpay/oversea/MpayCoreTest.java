/*
 * Drives MpayOverseaApi from a plain Robolectric activity against a local MpayServer, and checks
 * both the callback answers and the parameters the server received on each path. setUp wipes the
 * stored device and login records and clears the static logged-in flag and the click throttle, so
 * every test starts unregistered and logged out. The helpers await, open, guestLogin and
 * shouldAutoLogin turn asynchronous answers into plain values by pumping the main looper until a
 * reference is filled. Most tests first run guestLogin, because payment, refresh, feedback and
 * role upload all expect a logged-in user.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.netease.localserver.MpayServer;
import com.netease.mpay.oversea.core.ClickThrottle;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The login SDK's non-screen jobs as a game calls them on MpayOverseaApi (setup, device and
 * config, current user, logout, refresh, auto-login check, payment, feedback, role upload,
 * throttle), against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayCoreTest {
    /**
     * Started in setUp and stopped in tearDown. Its lastRequest maps a request path to the
     * parameters the server got for it, and has no entry for a path that was never called; tests
     * read it, and sometimes remove an entry so a later check sees only a new request.
     */
    private MpayServer server;
    private Activity game;
    private MpayOverseaApi api;
    /**
     * Latest MpayLoginCallback answer as text, such as "success u1" or "failure 1000". Tests set
     * it back to null, so await can tell a new answer from an earlier one.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();
    /**
     * Writes each answer into answer as a string so assertions compare text; onFailure keeps only
     * the code and drops the message.
     */
    private final MpayLoginCallback callback = new MpayLoginCallback() {
        public void onUserLogout() {
            answer.set("logout");
        }

        public void onDialogFinish(User user) {
            answer.set("finish");
        }

        public void onLoginSuccess(User user) {
            answer.set("success " + user.uid);
        }

        public void onFailure(int code, String message) {
            answer.set("failure " + code);
        }
    };

    /**
     * The provider hub is built for the same game id as the config, so wiping through it clears
     * exactly the records the API reads. loggedIn and ClickThrottle are static state that would
     * otherwise carry over from the previous test.
     */
    @Before
    public void setUp() throws Exception {
        server = new MpayServer(1, 3);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The udid given here comes back as the "uuid" parameter of /api/devices/init, as the
        // auto-login test asserts.
        api = new MpayOverseaApi(game, "udid-7", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        api.enableRequestSdcardPermission(false);
        ProviderHub hub = new ProviderHub(game, "g105na");
        hub.getDeviceProvider().wipeDeviceInfo();
        hub.getLoginProvider().clearLoginInfo();
        SdkManager.getChannelData().loggedIn.set(false);
        ClickThrottle.clearAll();
    }

    @After
    public void tearDown() {
        // debug mode switches only while no server config is loaded
        SdkManager.getChannelData().reset();
        api.enableDebugMode(false);
        server.stop();
    }

    /**
     * Alternates idling the main looper, which runs posted callbacks, with 10 ms of real sleep. It
     * stops as soon as ref is non-null or after 1000 rounds (about 10 s plus looper work), and
     * returns null on timeout. It is package-private and static so UserCenterTest can reuse it.
     */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /** The screen the game's call asked Android for. */
    private MpayActivity open(int launchType) {
        // Each round takes one started intent off the game activity. A launch_type 32 intent keeps
        // the loop going, so that screen is dropped and the next one is read. If nothing is ever
        // started, intent stays null and the test stops at the assertion below.
        Intent intent = null;
        for (int i = 0; i < 1000 && (intent == null || intent.getIntExtra("launch_type", -1) == 32); i++) {
            // the verify page a login may open on its way out is passed over
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(game).getNextStartedActivity();
            SystemClock.sleep(10);
        }
        assertEquals(launchType, intent.getIntExtra("launch_type", -1));
        // Builds and sets up the MpayActivity from the SDK's own intent, so the screen runs as if
        // Android had started it.
        return Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
    }

    /** channelLogin(guest): its login screen logs in by itself. */
    private String guestLogin() throws Exception {
        // The screen opened for a guest channelLogin has launch type 27; creating it is enough for
        // the login to finish without any clicks.
        api.channelLogin(User.LOGIN_TYPE_GUEST, callback);
        open(27);
        String result = await(answer);
        assertTrue(result, result.startsWith("success "));
        // Clearing the answer and the throttle means the caller's next API call neither sees this
        // answer nor counts as a repeat call.
        answer.set(null);
        ClickThrottle.clearAll();
        // "success " is 8 characters long, so "success u1" yields "u1".
        return result.substring(8);
    }

    /**
     * Makes the callback-style check blocking: the answer is stored in a local reference and then
     * awaited.
     */
    private boolean shouldAutoLogin() throws Exception {
        final AtomicReference<Boolean> should = new AtomicReference<>();
        api.shouldAutoLogin(new CheckAutoLoginCallback() {
            public void shouldAutoLogin(boolean b) {
                should.set(b);
            }
        });
        return await(should);
    }

    @Test
    public void setupTakesTheGameSettings() {
        assertEquals(server.host(), SdkManager.getSettings().host);
        assertEquals("google_play", SdkManager.getInstance().getAppChannel());
        // setLanguage and updateConfig take effect on SdkManager at once. The port-9 host is only
        // compared as text; this test sends no request to it.
        api.setLanguage(GameLanguage.JA);
        assertEquals(GameLanguage.JA, SdkManager.getInstance().getLanguage());
        api.updateConfig(new GameConfig("g105na", "google_play", "http://127.0.0.1:9", GameLanguage.KO, false));
        assertEquals("http://127.0.0.1:9", SdkManager.getSettings().host);
        assertEquals(GameLanguage.KO, SdkManager.getInstance().getLanguage());
    }

    @Test
    public void shouldAutoLoginRegistersTheDeviceLoadsTheConfigAndAnswersForTheStoredLogin() throws Exception {
        // With no stored login the answer is false, yet by then the call has registered the device
        // and loaded the channel config that the next lines read.
        assertFalse(shouldAutoLogin());
        assertFalse(LoadingDialog.getInstance().isShowing());
        assertTrue(SdkManager.getChannelData().isChannelEnabled(LoginChannel.GUEST));
        assertFalse(SdkManager.getChannelData().isChannelEnabled(LoginChannel.FACEBOOK));
        assertEquals("Bind your g105na account", SdkManager.getChannelData().getLoginState().bindUserDescription);
        assertTrue(new ProviderHub(game, "g105na").getDeviceProvider().getRecord().name.startsWith("dev-"));
        assertEquals("udid-7", server.lastRequest.get("/api/devices/init").get("uuid"));
        // After a guest login the stored login turns the same check to true.
        guestLogin();
        assertTrue(shouldAutoLogin());
    }

    @Test
    public void shouldAutoLoginAnswersNoWhenTheServerIsDown() throws Exception {
        // With the server stopped, the check still answers false instead of waiting forever, and
        // its loading dialog is closed.
        server.stop();
        assertFalse(shouldAutoLogin());
        assertFalse(LoadingDialog.getInstance().isShowing());
    }

    @Test
    public void currentUserAndLastLoginTypeFollowTheLoginUntilLogout() throws Exception {
        assertNull(api.getCurrentUser());
        String uid = guestLogin();
        User user = api.getCurrentUser();
        assertEquals(uid, user.uid);
        assertEquals(User.LOGIN_TYPE_GUEST, user.loginType);
        // The user's deviceId is the name of the device record that setUp left empty and the first
        // API call created.
        assertEquals(new ProviderHub(game, "g105na").getDeviceProvider().getRecord().name, user.deviceId);
        assertEquals(User.LOGIN_TYPE_GUEST, api.getLastLoginType());

        // Logout finishes asynchronously, so the loop pumps the looper for up to 500 rounds until
        // getCurrentUser turns null.
        api.logout();
        for (int i = 0; i < 500 && api.getCurrentUser() != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(api.getCurrentUser());
        // The last login type outlives the logout.
        assertEquals(User.LOGIN_TYPE_GUEST, api.getLastLoginType());
    }

    private String refresh() throws Exception {
        // Refresh is called several times within one test, so the throttle is cleared before each
        // call.
        ClickThrottle.clearAll();
        final AtomicReference<String> result = new AtomicReference<>();
        api.refresh(new RefreshCallback() {
            public void onSuccess(User user) {
                result.set("success " + user.uid + " " + user.loginType);
            }

            public void onLogout() {
                result.set("logout");
            }

            public void onFailure() {
                result.set("failure");
            }
        });
        return await(result);
    }

    @Test
    public void refreshRenewsTheSessionOrReportsLogoutOrFailure() throws Exception {
        // With no stored login, refresh answers failure instead of logout.
        assertEquals("failure", refresh());
        String uid = guestLogin();
        LoginInfo before = new ProviderHub(game, "g105na").getLoginProvider().getCurrentLogin();
        // A successful refresh keeps the uid; the guest's loginType prints as 1.
        assertEquals("success " + uid + " 1", refresh());
        // The refreshed login stores a token that differs from the one before.
        assertFalse(before.token.equals(new ProviderHub(game, "g105na").getLoginProvider().getCurrentLogin().token));

        // the old session is gone on the server
        new ProviderHub(game, "g105na").getLoginProvider().saveLoginInfo(before);
        assertEquals("logout", refresh());

        server.stop();
        // A stopped server gives failure, not logout, so the stored login is kept.
        assertEquals("failure", refresh());
    }

    @Test
    public void payCreatesAnOrderAndOpensThePaymentPage() throws Exception {
        guestLogin();
        final AtomicReference<Integer> finished = new AtomicReference<>();
        api.pay(new PaymentRequest("order-9", "gem_100", "100 gems", 1.99f, "USD", "s1", "r1", null), new PaymentCallback() {
            public void onPaymentFinish(int code) {
                finished.set(code);
            }
        });
        // The payment page has launch type 27's place here as type 23; by the time it opens, the
        // order request has already reached the server.
        MpayActivity page = open(23);
        assertFalse(LoadingDialog.getInstance().isShowing());
        assertEquals("gem_100", server.lastRequest.get("/api/orders/universal/create").get("goods_id"));
        assertEquals("order-9", server.lastRequest.get("/api/orders/universal/create").get("game_order_id"));
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.netease_mpay_oversea__webview));
        // The page address sits under the server host at /pay/ord-, so it carries the order id
        // that the server created.
        assertTrue(web.getLastLoadedUrl().startsWith(server.host() + "/pay/ord-"));
        // Going back from the payment page finishes it and answers 2003 through the callback.
        page.onBackPressed();
        assertEquals(2003, (int) finished.get());
        assertTrue(page.isFinishing());
    }

    @Test
    public void payAnswersAnInvalidRequestNoLoginAndASecondCallAtOnce() throws Exception {
        final AtomicReference<Integer> code = new AtomicReference<>();
        PaymentCallback cb = new PaymentCallback() {
            public void onPaymentFinish(int c) {
                code.set(c);
            }
        };
        // The assertion runs without await, so pay must answer a price of 0 (code 2001) before it
        // returns.
        api.pay(new PaymentRequest("order-9", "gem_100", "100 gems", 0f, "USD", "s1", "r1", null), cb);
        assertEquals(2001, (int) code.get());
        // The second call comes right after the first and with no login; the test expects 2003.
        api.pay(new PaymentRequest("order-9", "gem_100", "100 gems", 1.99f, "USD", "s1", "r1", null), cb);
        assertEquals(2003, (int) code.get());
        // With the throttle cleared, the same request answers 2004. None of the three calls
        // reaches the order endpoint.
        ClickThrottle.clearAll();
        api.pay(new PaymentRequest("order-9", "gem_100", "100 gems", 1.99f, "USD", "s1", "r1", null), cb);
        assertEquals(2004, (int) code.get());
        assertNull(server.lastRequest.get("/api/orders/universal/create"));
    }

    @Test
    public void aSecondCallOfTheSameMethodWithinTwoSecondsAnswers1000() throws Exception {
        // With no stored login, login answers nothing synchronously.
        api.login(callback);
        assertNull(answer.get());
        // A repeat call at once answers failure 1000 without waiting.
        api.login(callback);
        assertEquals("failure 1000", answer.get());
        // channelLogin with type 42 answers 1002 synchronously.
        api.channelLogin(42, callback);
        assertEquals("failure 1002", answer.get());
        answer.set(null);
        // The 2000 ms wait takes the next call out of the throttle window, so it again answers
        // nothing at once.
        SystemClock.sleep(2000);
        api.login(callback);
        assertNull(answer.get());
    }

    @Test
    public void openFeedbackSubmitsTheTextOfTheLoggedInUser() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        FeedbackCallback cb = new FeedbackCallback() {
            public void onSuccess() {
                result.set("success");
            }

            public void onFailure() {
                result.set("failure");
            }
        };
        api.openFeedback(cb);
        // Without a login the failure comes synchronously, and getAndSet clears it for the await
        // later on.
        assertEquals("failure", result.getAndSet(null));
        String uid = guestLogin();
        api.openFeedback(cb);
        // Feedback opens a launch type 26 page with a text input and a submit button.
        MpayActivity page = open(26);
        ((EditText) page.findViewById(R.id.netease_mpay_oversea__input)).setText(" the shop is slow ");
        page.findViewById(R.id.netease_mpay_oversea__submit).performClick();
        assertEquals("success", await(result));
        assertEquals(uid, server.lastRequest.get("/api/feedback").get("user_id"));
        // The content is sent trimmed: " the shop is slow " becomes "the shop is slow".
        assertEquals("the shop is slow", server.lastRequest.get("/api/feedback").get("content"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void uploadEmailSendsFeedbackOfTheLoggedInUser() throws Exception {
        // uploadEmail returns its result directly. With valid parameters and no login it gives
        // ERR_REQUIRE_LOGIN.
        assertEquals(MpayFeedbackResult.ERR_REQUIRE_LOGIN, api.uploadEmail("a@b.c", "hi").code);
        String uid = guestLogin();
        assertEquals(MpayFeedbackResult.SUCCESS, api.uploadEmail("a@b.c", "hi").code);
        assertEquals(uid, server.lastRequest.get("/api/feedback").get("user_id"));
        assertTrue(server.lastRequest.get("/api/feedback").get("content").contains("a@b.c"));
        // An empty email after login gives ERR_INVALID_PARAMS.
        assertEquals(MpayFeedbackResult.ERR_INVALID_PARAMS, api.uploadEmail("", "hi").code);
    }

    @Test
    public void uploadEmailMapsServerAndNetworkErrors() throws Exception {
        guestLogin();
        LoginInfo login = new ProviderHub(game, "g105na").getLoginProvider().getCurrentLogin();
        // Copies the stored login with its token swapped for "stale" and its sixth Builder
        // argument set to null, keeping uid, account and bind types.
        LoginInfo stale = new LoginInfo.Builder(login.uid, "stale", login.accountKey, login.account, login.loginType,
                null, login.bindTypes).build();
        new ProviderHub(game, "g105na").getLoginProvider().saveLoginInfo(stale);
        // With the replaced token the server rejects the request, which maps to ERR_LOGIN_FAILED;
        // a stopped server maps to ERR_NETWORK.
        assertEquals(MpayFeedbackResult.ERR_LOGIN_FAILED, api.uploadEmail("a@b.c", "hi").code);
        server.stop();
        assertEquals(MpayFeedbackResult.ERR_NETWORK, api.uploadEmail("a@b.c", "hi").code);
    }

    /** syncRoleInfo answers nothing; in debug mode its result shows in a dialog. */
    private String syncRoleInfo(String uid, Map<String, String> role) throws Exception {
        // The reset means any dialog found afterwards comes from this call. Polling stops after
        // 100 rounds (about 1 s), and null means no dialog was shown.
        ShadowAlertDialog.reset();
        api.syncRoleInfo(uid, role);
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void syncRoleInfoUploadsOnceAndSkipsAnIdenticalSecondCall() throws Exception {
        // Debug mode is turned on before the calls so their results show in dialogs.
        api.enableDebugMode(true);
        String uid = guestLogin();
        Map<String, String> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("level", "12");
        // a call for another uid uploads nothing, so it does not count as synced
        assertNull(syncRoleInfo(uid + "-other", role));
        // The dialog lists each sent parameter as 【key】: value, and it includes the user_id.
        String shown = syncRoleInfo(uid, role);
        assertTrue(shown, shown.contains("【level】: 12") && shown.contains("【user_id】: " + uid));
        // Removing the entry lets the next check detect whether a second upload happens.
        assertEquals("r1", server.lastRequest.remove("/api/users/role").get("role_id"));

        // A copy of the same map with equal content shows no dialog and sends no request.
        assertNull(syncRoleInfo(uid, new HashMap<>(role)));
        assertNull(server.lastRequest.get("/api/users/role"));
    }

    @Test
    public void syncRoleInfoWithoutRoleIdFailsWithoutARequest() throws Exception {
        api.enableDebugMode(true);
        String uid = guestLogin();
        Map<String, String> role = new HashMap<>();
        role.put("level", "3");
        // A role without role_id fails with "Role id is empty." in the dialog.
        assertTrue(syncRoleInfo(uid, role).contains("Role id is empty."));
        assertNull(server.lastRequest.get("/api/users/role"));
    }
}
