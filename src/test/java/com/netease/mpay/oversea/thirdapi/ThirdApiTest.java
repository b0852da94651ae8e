/*
 * Exercises each ThirdPartyApi provider without the SDK's screens. A provider's login starts a
 * sign-in, mostly as an activity-for-result on a plain host activity; the test answers it through
 * the same listener or callback the login page would use; and record turns the provider's
 * LoginCallback into text. serverLogin then runs a LoginTask with the provider's buildParams
 * output and returns what the local server received for /api/users/login. Other tests call
 * ThirdPartyApiFactory's static auth checks against a login stored by storeBoundLogin, and
 * RefreshTask against a stored Google login. setUp initialises SdkManager directly rather than
 * through MpayOverseaApi.
 */
package com.netease.mpay.oversea.thirdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.dmm.android.sdk.olgid.DmmOlgId;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.linecorp.lgcorelite.LGCoreLiteAPIFactory;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.netease.localserver.MpayServer;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.init.InitChecker;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.task.LoginTask;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.refresh.RefreshTask;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.ui.callback.LoginResultCallback;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.vk.api.sdk.VK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Third-party sign-in: each channel's provider against its sign-in stand-in, then the server login
 * with the provider's parameters (what the login page does with the answer); cancelled sign-ins;
 * the auth and credential checks; the silent re-login of a refresh; the factory's channel mapping.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdApiTest {
    private MpayServer server;
    private Activity activity;
    /**
     * The provider under test. It is replaced by each helper and several times within the cancel
     * test, and screenResult and serverLogin always act on the current one.
     */
    private ThirdPartyApi api;
    /**
     * The provider's last answer as text. record() sets it back to null before each login.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new MpayServer(1, 3, 4, 5, 6, 8, 9, 10, 13, 14, 17);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SdkManager is given the same game id, local host and language as the other tests'
        // GameConfig, but without MpayOverseaApi or its throttle.
        ResourceHelper.getInstance().init(activity, null);
        SdkManager.getInstance().init(activity, "udid-10", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        SdkManager.getInstance().setRequestSdcardPermission(false);
        ProviderHub hub = new ProviderHub(activity, "g105na");
        hub.getDeviceProvider().wipeDeviceInfo();
        hub.getLoginProvider().clearLoginInfo();
        InitChecker.prepare(activity, "g105na");
        // the stand-ins keep their signed-in users in the process
        AccessToken.setCurrentAccessToken(null);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    @After
    public void tearDown() {
        server.stop();
        // other tests in this process start with no Google account signed in
        Auth.GoogleSignInApi.signOut(new GoogleApiClient.Builder(activity).build());
    }

    /**
     * Same loop as MpayCoreTest.await, for strings: 1000 rounds of looper idling plus 10 ms sleep,
     * returning null on timeout.
     */
    private static String await(AtomicReference<String> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /**
     * Clearing answer first makes the following await wait for this login instead of returning an
     * earlier answer.
     */
    private LoginCallback record() {
        answer.set(null);
        return new LoginCallback() {
            public void onSuccess(String uid, String token) {
                // Success fields are tab-separated for signedIn to split. A null uid or token is
                // printed as the text "null".
                answer.set("ok\t" + uid + "\t" + token);
            }

            public void onFailure(ApiLoginError error) {
                // Failure prints the error code, the errorCode and an optional message, such as
                // "LOGIN_CANCEL 12501" or "LOGIN_FAILED null cancelled".
                answer.set(error.code + " " + error.errorCode + (error.message == null ? "" : " " + error.message));
            }
        };
    }

    private Intent startedFor(Activity host, int requestCode) {
        // One idle makes sure a start that was posted to the main looper has happened. The
        // assertion pins the request code the provider used, and the intent is returned so a
        // matching result can be built.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** The sign-in screen ends: its result goes to the provider, as the login page passes it on. */
    private void screenResult(int requestCode, int resultCode, Intent data) {
        // The same listener the login page passes its activity results to.
        api.getActivityResultListener().onActivityResult(requestCode, resultCode, data);
    }

    private String[] signedIn() throws InterruptedException {
        String[] parts = await(answer).split("\t");
        assertEquals("ok", parts[0]);
        return parts;
    }

    /** The login page's step after the provider answered: the server login with its parameters. */
    private Map<String, String> serverLogin(LoginChannel channel) throws Exception {
        String[] parts = signedIn();
        // Turns the "null" text written by record back into real nulls before buildParams sees
        // them.
        String uid = "null".equals(parts[1]) ? null : parts[1];
        String token = "null".equals(parts[2]) ? null : parts[2];
        final AtomicReference<String> done = new AtomicReference<>();
        // The request combines the channel with buildParams' output. Every callback branch except
        // onSuccess writes text other than "ok", so any error or logout fails the assertion below.
        new LoginTask(activity, "g105na", LoginRequest.create(channel, null, null, null, true, LoginMode.LOGIN,
                api.buildParams(uid, token)), true, new LoginResultCallback() {
            public void onSuccess(String u, AccountInfo account, boolean isPromote) {
                done.set("ok");
            }

            public void onLogout(ApiResult result) {
                done.set("logout");
            }

            public void onRoleError(ApiResult result) {
                done.set("role");
            }

            public void handleError(int code, ApiResult result) {
                done.set("error " + code);
            }
        }).execute();
        assertEquals("ok", await(done));
        // After success the stored login carries the channel, and the request's login_type equals
        // the channel's id.
        assertEquals(channel, new ProviderHub(activity, "g105na").getLoginProvider().getCurrentLogin().loginType);
        Map<String, String> sent = server.lastRequest.get("/api/users/login");
        assertEquals("" + channel.getId(), sent.get("login_type"));
        return sent;
    }

    private void facebookSignIn(String userId) throws Exception {
        api = ThirdPartyApiFactory.createApi(LoginChannel.FACEBOOK);
        // false asks for an interactive sign-in; the LINE silent test passes true.
        api.login(activity, false, record());
        screenResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, LoginManager.pickAccount(startedFor(activity, LoginManager.REQUEST_CODE), userId));
    }

    private void googleSignIn(String id) throws Exception {
        // Built directly because the factory returns null for GOOGLE, as
        // factoryMapsEachChannelToItsProvider asserts. The sign-in starts with request code 32.
        api = new GoogleLoginProvider(LoginMode.LOGIN);
        api.login(activity, false, record());
        screenResult(32, Activity.RESULT_OK, GoogleSignIn.pickAccount(startedFor(activity, 32), id, "Player " + id, id + "@example.com"));
    }

    @Test
    public void facebookSendsTheUserAndToken() throws Exception {
        facebookSignIn("fb-42");
        Map<String, String> sent = serverLogin(LoginChannel.FACEBOOK);
        assertEquals("fb-42", sent.get("account"));
        // The token sent is the one the Facebook sign-in returned for that user.
        assertEquals("fb:fb-42:public_profile", sent.get("access_token"));
    }

    @Test
    public void googleSendsTheServerAuthCode() throws Exception {
        googleSignIn("g-42");
        assertEquals("authcode:g105na-local-web-client:g-42", serverLogin(LoginChannel.GOOGLE).get("auth_code"));
    }

    @Test
    public void twitterSendsTheSignedEchoHeaders() throws Exception {
        api = ThirdPartyApiFactory.createApi(LoginChannel.TWITTER);
        api.login(activity, false, record());
        // Twitter starts its screen with request code 140; the result is built from the user id
        // alone, not from the intent.
        startedFor(activity, 140);
        screenResult(140, Activity.RESULT_OK, TwitterAuthClient.pickAccount(42));
        assertEquals("42", signedIn()[1]);
        String credential = serverLogin(LoginChannel.TWITTER).get("auth_credential");
        // The credential text holds the consumer key and the "42-tok" token, with
        // backslash-escaped quotes inside the sent parameter.
        assertTrue(credential, credential.contains("oauth_consumer_key=\\\"g105na-twitter-key\\\", oauth_token=\\\"42-tok\\\""));
    }

    @Test
    public void lineSendsTheAccessToken() throws Exception {
        api = ThirdPartyApiFactory.createApi(LoginChannel.LINE);
        api.login(activity, false, record());
        screenResult(91, Activity.RESULT_OK, LineLoginApi.pickAccount(startedFor(activity, 91), "U42"));
        assertEquals("line:g105na-line:U42", serverLogin(LoginChannel.LINE).get("access_token"));
    }

    @Test
    public void lineSilentLoginWithoutSessionOnlyFails() throws Exception {
        api = ThirdPartyApiFactory.createApi(LoginChannel.LINE);
        // A silent LINE login with no session fails at once with LOGIN_FAILED and no error code,
        // and starts no screen.
        api.login(activity, true, record());
        assertEquals("LOGIN_FAILED null", await(answer));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void lineGameSendsTheAccessToken() throws Exception {
        api = ThirdPartyApiFactory.createApi(LoginChannel.LINE_GAME);
        // initSdk comes before login; the sign-in completes through finishLogin, not through an
        // activity result.
        api.initSdk(activity);
        api.login(activity, false, record());
        LGCoreLiteAPIFactory.getInstance().finishLogin("mid42");
        assertEquals("lg:g105na-line-game:mid42", serverLogin(LoginChannel.LINE_GAME).get("access_token"));
    }

    @Test
    public void amazonSendsTheAccessTokenOnResume() throws Exception {
        api = ThirdPartyApiFactory.createApi(LoginChannel.AMAZON);
        api.login(activity, false, record());
        // Amazon reads its sign-in answer when the listener's onResume is called, so the sign-in
        // must happen before the resume.
        AuthorizationManager.signIn("amzn1.42");
        api.getActivityResultListener().onResume();
        assertEquals("amzn:amzn1.42:profile", serverLogin(LoginChannel.AMAZON).get("access_token"));
    }

    @Test
    public void dmmSendsTheTokenOfItsLoginActivity() throws Exception {
        api = ThirdPartyApiFactory.createApi(LoginChannel.DMM);
        api.login(activity, false, record());
        // The provider starts DMMLoginActivity with request code 0, and that activity starts its
        // own screen with request code 975914.
        Activity dmm = Robolectric.buildActivity(DMMLoginActivity.class, startedFor(activity, 0)).setup().get();
        Intent loginScreen = startedFor(dmm, 975914);
        DmmOlgId.getInstance().signIn("dmm-42");
        shadowOf(dmm).receiveResult(loginScreen, Activity.RESULT_OK, null);
        // Once its screen answers OK, the DMM activity finishes, and its result code and intent
        // are passed on under request code 0.
        assertTrue(dmm.isFinishing());
        screenResult(0, shadowOf(dmm).getResultCode(), shadowOf(dmm).getResultIntent());
        assertEquals("olg:g105na-dmm:dmm-42", serverLogin(LoginChannel.DMM).get("dmm_token"));
    }

    @Test
    public void weChatSendsTheAuthCodeFromItsEntryActivity() throws Exception {
        api = ThirdPartyApiFactory.createApi(LoginChannel.WECHAT);
        api.login(activity, false, record());
        // Creating WeChatEntryActivity with the authorize intent is enough to deliver the answer;
        // the activity is not started or resumed.
        Robolectric.buildActivity(WeChatEntryActivity.class, WXAPIFactory.authorize(activity, "o42")).create();
        assertEquals("wx:wxg105na:o42", serverLogin(LoginChannel.WECHAT).get("auth_code"));
    }

    @Test
    public void vkSendsTheUserAndToken() throws Exception {
        api = ThirdPartyApiFactory.createApi(LoginChannel.VK);
        api.login(activity, false, record());
        screenResult(VK.REQUEST_CODE, Activity.RESULT_OK, VK.pickAccount(startedFor(activity, VK.REQUEST_CODE), 42));
        Map<String, String> sent = serverLogin(LoginChannel.VK);
        assertEquals("42", sent.get("account"));
        assertEquals("vk:42:", sent.get("access_token"));
    }

    @Test
    public void nintendoSendsTheLoginCode() throws Exception {
        api = ThirdPartyApiFactory.createApi(LoginChannel.NINTENDO);
        api.login(activity, false, record());
        // The Nintendo sign-in completes through a static call, with no activity result; the
        // request also sends account_type "13".
        NintendoAuthRequest.signIn("na-42");
        Map<String, String> sent = serverLogin(LoginChannel.NINTENDO);
        assertEquals("nintendo:g105na:na-42", sent.get("login_code"));
        assertEquals("13", sent.get("account_type"));
    }

    @Test
    public void cancelledSignInsAnswerAsEachProviderMapsThem() throws Exception {
        api = ThirdPartyApiFactory.createApi(LoginChannel.FACEBOOK);
        api.login(activity, false, record());
        startedFor(activity, LoginManager.REQUEST_CODE);
        screenResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // A cancelled Facebook screen with no data answers LOGIN_CANCEL with no error code.
        assertEquals("LOGIN_CANCEL null", await(answer));

        api = new GoogleLoginProvider(LoginMode.LOGIN);
        api.login(activity, false, record());
        startedFor(activity, 32);
        screenResult(32, Activity.RESULT_CANCELED, GoogleSignIn.cancelSignIn());
        // A cancelled Google sign-in answers LOGIN_CANCEL and keeps the sign-in's status code,
        // 12501.
        assertEquals("LOGIN_CANCEL 12501", await(answer));

        // the games variant reports a closed sign-in screen as a failure
        api = new GoogleGamesLoginProvider(LoginMode.LOGIN);
        api.login(activity, false, record());
        startedFor(activity, 32);
        screenResult(32, Activity.RESULT_CANCELED, GoogleSignIn.cancelSignIn());
        assertEquals("LOGIN_FAILED 12501", await(answer));

        api = ThirdPartyApiFactory.createApi(LoginChannel.AMAZON);
        api.login(activity, false, record());
        AuthorizationManager.cancelSignIn();
        api.getActivityResultListener().onResume();
        // A cancelled Amazon sign-in is reported on resume as LOGIN_CANCEL.
        assertEquals("LOGIN_CANCEL null", await(answer));

        api = ThirdPartyApiFactory.createApi(LoginChannel.WECHAT);
        api.login(activity, false, record());
        Robolectric.buildActivity(WeChatEntryActivity.class, WXAPIFactory.authorize(activity, null)).create();
        // A WeChat authorize with no user answers LOGIN_CANCEL -2.
        assertEquals("LOGIN_CANCEL -2", await(answer));

        api = ThirdPartyApiFactory.createApi(LoginChannel.TWITTER);
        api.login(activity, false, record());
        startedFor(activity, 140);
        screenResult(140, Activity.RESULT_CANCELED, null);
        // Unlike Facebook, a cancelled Twitter screen answers LOGIN_FAILED.
        assertEquals("LOGIN_FAILED null", await(answer));

        api = ThirdPartyApiFactory.createApi(LoginChannel.NINTENDO);
        api.login(activity, false, record());
        NintendoAuthRequest.cancel();
        // A cancelled Nintendo sign-in answers LOGIN_FAILED with the message "cancelled".
        assertEquals("LOGIN_FAILED null cancelled", await(answer));
    }

    /** The stored login of a user bound to Facebook fb-42, Twitter 42 and LINE. */
    private void storeBoundLogin() {
        // Saves uid u1 with token s1 and login type Facebook. The bind JSON is keyed "4" and "5"
        // with ids fb-42 and 42, and the bind list also holds LINE, which has no id entry.
        new ProviderHub(activity, "g105na").getLoginProvider().saveLoginInfo(new LoginInfo.Builder("u1", "s1", "name", "acc",
                LoginChannel.FACEBOOK, "{\"4\":[\"fb-42\"],\"5\":[\"42\"]}",
                new ArrayList<>(Arrays.asList(LoginChannel.FACEBOOK, LoginChannel.TWITTER, LoginChannel.LINE))).build());
    }

    private String authValid(int channel) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        // Reduces the callback to "code valid", for example "300 true".
        ThirdPartyApiFactory.checkAuthValid(activity, "g105na", channel, new CheckApiAuthCallback() {
            public void isAuthValid(int code, boolean valid) {
                result.set(code + " " + valid);
            }
        });
        return await(result);
    }

    private String credentials(int channel) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        // Reduces the callback to "ok uid token" on success or to the bare code on failure.
        ThirdPartyApiFactory.syncAuthCheck(activity, "g105na", channel, new SyncApiAuthCallback() {
            public void onSuccess(String uid, String token) {
                result.set("ok " + uid + " " + token);
            }

            public void onFailure(int code) {
                result.set("" + code);
            }
        });
        return await(result);
    }

    @Test
    public void authValidityOfBoundChannelsWithAndWithoutSession() throws Exception {
        // Without a stored login, channel 4 answers 301 false; a stored binding with no Facebook
        // session still answers 301.
        assertEquals("301 false", authValid(4));
        storeBoundLogin();
        assertEquals("301 false", authValid(4));
        facebookSignIn("fb-42");
        signedIn();
        // Once Facebook is signed in as the bound fb-42, channel 4 answers 300 true.
        assertEquals("300 true", authValid(4));
        // Channels 5, 17 and 9 answer 303, 302 and 304, all false.
        assertEquals("303 false", authValid(5));
        assertEquals("302 false", authValid(17));
        assertEquals("304 false", authValid(9));
    }

    @Test
    public void credentialsOfTheBoundUserOrAnInteractiveLogin() throws Exception {
        // Without a stored login, channel 4 answers 201; after storing, channel 17 answers 202.
        assertEquals("201", credentials(4));
        storeBoundLogin();
        assertEquals("202", credentials(17));
        facebookSignIn("fb-7");
        signedIn();
        // A Facebook session for fb-7, which is not the bound id, answers 203.
        assertEquals("203", credentials(4));
        // part of the bound id "fb-42" is another account
        facebookSignIn("fb-4");
        signedIn();
        assertEquals("203", credentials(4));
        facebookSignIn("fb-42");
        signedIn();
        // Only a session for the bound fb-42 returns that user with its token.
        assertEquals("ok fb-42 fb:fb-42:public_profile", credentials(4));

        // no Twitter session: the channel's login opens, and its user is checked against the bound ids
        final AtomicReference<String> result = new AtomicReference<>();
        ThirdPartyApiFactory.syncAuthCheck(activity, "g105na", 5, new SyncApiAuthCallback() {
            public void onSuccess(String uid, String token) {
                result.set("ok " + uid);
            }

            public void onFailure(int code) {
                result.set("" + code);
            }
        });
        // With no Twitter session, syncAuthCheck starts an MpayActivity with request code 31,
        // which then starts Twitter's screen with 140. User 42 matches the bound "42", and the
        // page finishes after answering.
        Activity page = Robolectric.buildActivity(MpayActivity.class, startedFor(activity, 31)).setup().get();
        shadowOf(page).receiveResult(startedFor(page, 140), Activity.RESULT_OK, TwitterAuthClient.pickAccount(42));
        assertEquals("ok 42", await(result));
        assertTrue(page.isFinishing());
    }

    @Test
    public void refreshLogsInSilentlyWithTheStoredChannel() throws Exception {
        googleSignIn("g-42");
        serverLogin(LoginChannel.GOOGLE);
        LoginInfo stored = new ProviderHub(activity, "g105na").getLoginProvider().getCurrentLogin();
        // needRefresh is set on the object passed to RefreshTask. Clearing lastRequest lets the
        // loop below wait for a new login request instead of the earlier one.
        stored.needRefresh = true;
        server.lastRequest.clear();
        new RefreshTask(activity, "g105na", stored).refresh();
        for (int i = 0; i < 1000 && !server.lastRequest.containsKey("/api/users/login"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Map<String, String> sent = server.lastRequest.get("/api/users/login");
        // The silent re-login sends login_type 3 and the same auth code as the interactive Google
        // sign-in, since that account is still signed in.
        assertEquals("3", sent.get("login_type"));
        assertEquals("authcode:g105na-local-web-client:g-42", sent.get("auth_code"));
    }

    @Test
    public void factoryMapsEachChannelToItsProvider() {
        // Walks every LoginChannel value: GOOGLE, UNKNOWN and MORE give null, and every other
        // channel gives a provider reporting that channel.
        for (LoginChannel channel : LoginChannel.values()) {
            ThirdPartyApi provider = ThirdPartyApiFactory.createApi(channel);
            if (channel == LoginChannel.GOOGLE || channel == LoginChannel.UNKNOWN || channel == LoginChannel.MORE) {
                assertNull(provider);
            } else {
                assertEquals(channel, provider.getPlatform());
            }
        }
        assertEquals("Google", ThirdPartyApiFactory.getPlatformName(activity, LoginChannel.GOOGLE));
        // LINE_GAME shares the display name "LINE".
        assertEquals("LINE", ThirdPartyApiFactory.getPlatformName(activity, LoginChannel.LINE_GAME));
    }
}
