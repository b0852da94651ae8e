/*
 * Plays both the game and the player against the user center screens. An API call asks for an
 * MpayActivity; open takes that intent from whichever activity started it and builds the screen;
 * the test clicks views on it; and returnResult hands one screen's result to the screen that
 * started it. Each test except the bind-center one begins with guestLogin, and answer holds the
 * text of whichever login, bind or unbind callback answered last. The helpers idle the main looper
 * a fixed number of rounds instead of waiting for a value, so every click is followed by idle or
 * confirmDialog before state is read.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.GoogleApiClient;

import com.netease.localserver.MpayServer;
import com.netease.localserver.PageScript;
import com.netease.mpay.oversea.core.ClickThrottle;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.ui.ChannelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The user center as MpayOverseaApi opens it, after a guest login; the test plays Android and the
 * player (starts each MpayActivity the SDK asks for, clicks tabs, entries and rows).
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private MpayServer server;
    private Activity game;
    private MpayOverseaApi api;
    /**
     * Shared by all three callbacks, so it always holds the most recent answer of any kind.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();
    private final MpayLoginCallback callback = new MpayLoginCallback() {
        public void onUserLogout() {
            answer.set("logout");
        }

        public void onDialogFinish(User user) {
            // Prints "dialog null" when a dialog closes without a user, as the bind center's close
            // button and the migrate-code page do.
            answer.set("dialog " + (user == null ? null : user.uid));
        }

        public void onLoginSuccess(User user) {
            answer.set("success " + user.uid + " type " + user.loginType);
        }

        public void onFailure(int code, String message) {
            answer.set("failure " + code);
        }
    };

    private final MpayBindCallback bindCallback = new MpayBindCallback() {
        public void onBindSuccess(User user) {
            // boundTypes is printed with Arrays.toString; for example, a guest that binds Facebook
            // gives "[1, 4]".
            answer.set("bound " + user.uid + " " + java.util.Arrays.toString(user.boundTypes));
        }

        public void onFailure(int code, String message) {
            answer.set("failure " + code);
        }

        public void onUserLogout() {
            answer.set("logout");
        }
    };
    private final UnBindCallback unBindCallback = new UnBindCallback() {
        public void onSuccess(User user) {
            answer.set("unbound " + user.uid + " " + java.util.Arrays.toString(user.boundTypes));
        }

        public void onFailure(int code, String message) {
            answer.set("failure " + code);
        }

        public void onLogout() {
            answer.set("logout");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MpayServer(1, 3, 4);
        // Clears the Facebook access token, so a session left by an earlier test cannot sign in on
        // its own.
        AccessToken.setCurrentAccessToken(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = new MpayOverseaApi(game, "udid-11", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        api.enableRequestSdcardPermission(false);
        ProviderHub hub = new ProviderHub(game, "g105na");
        hub.getDeviceProvider().wipeDeviceInfo();
        hub.getLoginProvider().clearLoginInfo();
        SdkManager.getChannelData().loggedIn.set(false);
        // The bind-changed flag is static channel state, reset alongside loggedIn.
        SdkManager.getChannelData().setBindChanged(false);
        ClickThrottle.clearAll();
    }

    @After
    public void tearDown() {
        server.stop();
        // the sign-in stand-ins keep their users in the process
        Auth.GoogleSignInApi.signOut(new GoogleApiClient.Builder(game).build());
    }

    /**
     * Reads the caller's next startActivityForResult intent without polling, so the SDK must
     * already have started it. It then skips launch type 32 intents, and after setup idles 20
     * rounds so that work begun while the screen was created can settle.
     */
    private MpayActivity open(Activity caller, int launchType) throws Exception {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // the verify page a login opens when the game asks for none is passed over
        while (intent.getIntExtra("launch_type", -1) == 32) {
            intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        }
        assertEquals(launchType, intent.getIntExtra("launch_type", -1));
        MpayActivity screen = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        idle(20);
        return screen;
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Android hands the screen's result back to its caller. */
    private static void returnResult(MpayActivity from, MpayActivity to, int requestCode) throws Exception {
        // The result code and data are whatever from passed to setResult. requestCode must match
        // the one used when from was started; these tests use 27.
        to.onActivityResult(requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(30);
    }

    private static void confirmDialog() throws Exception {
        // Needs an alert dialog that is already showing. It clicks the dialog's positive button
        // and then idles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5);
    }

    private String guestLogin() throws Exception {
        api.channelLogin(User.LOGIN_TYPE_GUEST, callback);
        MpayActivity picker = open(game, 27);
        String result = MpayCoreTest.await(answer);
        assertTrue(picker.isFinishing());
        answer.set(null);
        ClickThrottle.clearAll();
        // "success <uid> type <t>" split on spaces puts the uid at index 1.
        return result.split(" ")[1];
    }

    private static List<TextView> items(RecyclerView list, int id) {
        // Measuring and laying out at 1000×1000 makes the RecyclerView bind its children. Only
        // children that fit are returned, in adapter order.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        List<TextView> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            views.add((TextView) list.getChildAt(i).findViewById(id));
        }
        return views;
    }

    @Test
    public void theUserCenterShowsTheServersTabsAndLogsOutFromHome() throws Exception {
        String uid = guestLogin();
        api.openUserCenter(callback);
        MpayActivity center = open(game, 7);
        RecyclerView nav = center.findViewById(R.id.netease_mpay_oversea__uc_navigation_bar);
        // the server's tabs for a logged-in user: home, new game, switch
        assertEquals(3, items(nav, R.id.netease_mpay_oversea__nav_item).size());
        // The tab-config request carries the logged-in uid.
        assertEquals(uid, server.lastRequest.get("/api/games/user_center/tab_config").get("user_id"));
        TextView id = center.findViewById(R.id.netease_mpay_oversea__id);
        assertEquals("ID: " + uid, id.getText().toString());
        // the home tab's entries: bind and logout
        RecyclerView entries = center.findViewById(R.id.netease_mpay_oversea__user_center_entry_list);
        List<TextView> titles = items(entries, R.id.netease_mpay_oversea__title);
        // The second home entry is the logout row; clicking its parent performs the row's click.
        assertEquals("Log out", titles.get(1).getText().toString());
        ((View) titles.get(1).getParent()).performClick();
        // Logout asks for confirmation; confirming answers logout, closes the center and deletes
        // the stored login.
        confirmDialog();
        assertEquals("logout", answer.get());
        assertTrue(center.isFinishing());
        assertEquals(null, new ProviderHub(game, "g105na").getLoginProvider().getLoginInfo());
    }

    /** The player picks a channel in a grid of channels; its login page opens for the user center. */
    private MpayActivity pick(MpayActivity center, int grid, LoginChannel channel) throws Exception {
        // getView(i, null, list) inflates a fresh row for the matching item, and clicking it fires
        // that row's handler. The login page is then read from the center's own started intents,
        // not the game's.
        GridView list = center.findViewById(grid);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ChannelItem<?>) list.getAdapter().getItem(i)).channel == channel) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        return open(center, 27);
    }

    /** The Facebook sign-in screen that the login page opened ends with the player signed in as userId. */
    private static void facebookSignIn(MpayActivity page, String userId) throws Exception {
        // Answers the sign-in screen the login page started by calling onActivityResult with
        // LoginManager.REQUEST_CODE and an OK result that names userId.
        Intent signIn = shadowOf(page).getNextStartedActivityForResult().intent;
        page.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, LoginManager.pickAccount(signIn, userId));
        idle(30);
    }

    private static void googleSignIn(MpayActivity page, String id) {
        Intent signIn = shadowOf(page).getNextStartedActivityForResult().intent;
        // receiveResult delivers the result for the started intent, so the page gets it under its
        // own request code.
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, GoogleSignIn.pickAccount(signIn, id, id, id + "@example.com"));
    }

    @Test
    public void accountSwitchLogsInWithAnotherChannel() throws Exception {
        String guest = guestLogin();
        api.presentAccountSwitch(callback);
        MpayActivity center = open(game, 7);
        MpayActivity page = pick(center, R.id.netease_mpay_oversea__login_channel_list, LoginChannel.FACEBOOK);
        facebookSignIn(page, "fb-switch");
        // The login page's result goes back to the center under request code 27, and the center
        // then answers the game's callback.
        returnResult(page, center, 27);
        String[] result = MpayCoreTest.await(answer).split(" ");
        assertEquals("success", result[0]);
        assertNotEquals(guest, result[1]);
        // result[3] is the loginType, which is 4 here after the Facebook login.
        assertEquals("4", result[3]);
        assertEquals(LoginChannel.FACEBOOK, new ProviderHub(game, "g105na").getLoginProvider().getLoginInfo().loginType);
    }

    @Test
    public void newGameStartsAnotherGuest() throws Exception {
        String guest = guestLogin();
        api.openUserCenter(callback);
        MpayActivity center = open(game, 7);
        RecyclerView nav = center.findViewById(R.id.netease_mpay_oversea__uc_navigation_bar);
        // Index 1 is the new-game tab, whose positive button opens a login page. Returning that
        // page's result gives a new uid with loginType 1.
        items(nav, R.id.netease_mpay_oversea__nav_item).get(1).performClick();
        idle(5);
        center.findViewById(R.id.netease_mpay_oversea__positive_button).performClick();
        MpayActivity page = open(center, 27);
        returnResult(page, center, 27);
        String[] result = MpayCoreTest.await(answer).split(" ");
        assertEquals("success", result[0]);
        assertNotEquals(guest, result[1]);
        assertEquals("1", result[3]);
    }

    @Test
    public void bindListAndUnbindAChannelOfTheGuest() throws Exception {
        final String guest = guestLogin();
        api.bind(User.LOGIN_TYPE_FACEBOOK, bindCallback);
        facebookSignIn(open(game, 27), "fb-bind");
        // Binding keeps the guest uid and adds 4 to the bound types; the login request carries the
        // guest as bind_uid.
        assertEquals("bound " + guest + " [1, 4]", MpayCoreTest.await(answer));
        assertEquals(guest, server.lastRequest.get("/api/users/login").get("bind_uid"));
        // the bind center lists the server's accounts: Facebook bound (unbinding off), Google not
        answer.set(null);
        ClickThrottle.clearAll();
        api.openBindCenter(callback);
        MpayActivity center = open(game, 7);
        GridView rows = center.findViewById(R.id.netease_mpay_oversea__bind_channel_list);
        // The grid rows are read by adapter position: position 0 is Google and position 1 is
        // Facebook.
        View google = rows.getAdapter().getView(0, null, rows);
        View facebook = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.VISIBLE, google.findViewById(R.id.netease_mpay_oversea__bind_text).getVisibility());
        assertEquals("Bound", ((TextView) facebook.findViewById(R.id.netease_mpay_oversea__unbind_text)).getText().toString());
        assertEquals("fb-bind", ((TextView) facebook.findViewById(R.id.netease_mpay_oversea__bind_channel_username)).getText().toString());
        center.findViewById(R.id.netease_mpay_oversea__close).performClick();
        // Closing the bind center answers onDialogFinish with no user.
        assertEquals("dialog null", MpayCoreTest.await(answer));
        answer.set(null);
        ClickThrottle.clearAll();
        api.unBind(User.LOGIN_TYPE_FACEBOOK, unBindCallback);
        // Unbinding leaves only [1], and the request's account_type is 1 << 4, that is "16".
        assertEquals("unbound " + guest + " [1]", MpayCoreTest.await(answer));
        assertEquals("" + (1 << 4), server.lastRequest.get("/api/users/unbind").get("account_type"));
    }

    @Test
    public void aGuestBindsGoogleToItselfAndKeepsItWhenFacebookIsUnbound() throws Exception {
        String guest = guestLogin();
        api.bind(User.LOGIN_TYPE_GOOGLE, bindCallback);
        googleSignIn(open(game, 27), "g-bind");
        assertEquals("bound " + guest + " [1, 3]", MpayCoreTest.await(answer));
        answer.set(null);
        ClickThrottle.clearAll();
        api.bind(User.LOGIN_TYPE_FACEBOOK, bindCallback);
        facebookSignIn(open(game, 27), "fb-bind");
        // A second bind adds Facebook as well, giving [1, 3, 4].
        assertEquals("bound " + guest + " [1, 3, 4]", MpayCoreTest.await(answer));
        answer.set(null);
        ClickThrottle.clearAll();
        api.unBind(User.LOGIN_TYPE_FACEBOOK, unBindCallback);
        // Unbinding Facebook leaves [1, 3].
        assertEquals("unbound " + guest + " [1, 3]", MpayCoreTest.await(answer));
        // the Google account still signs in as the guest
        answer.set(null);
        ClickThrottle.clearAll();
        api.logout();
        // After logout, a Google login with the same account as the bind yields the guest's uid
        // with loginType 3.
        api.channelLogin(User.LOGIN_TYPE_GOOGLE, callback);
        googleSignIn(open(game, 27), "g-bind");
        assertEquals("success " + guest + " type 3", MpayCoreTest.await(answer));
    }

    @Test
    public void bindCenterWithoutALoginAnswers1003() throws Exception {
        // Without a login, the bind center shows a dialog. Confirming it answers failure 1003, and
        // no screen is started.
        api.openBindCenter(callback);
        idle(5);
        confirmDialog();
        assertEquals("failure 1003", answer.get());
        assertEquals(null, shadowOf(game).getNextStartedActivityForResult());
    }

    /** The page the screen's web view shows: the player presses its buttons (its bridge calls). */
    private static void playPage(MpayActivity screen, String url) throws Exception {
        // The page script is chosen by the web view's last loaded URL and calls the JavaScript
        // interface registered as "NMOJSBridgeNative". A null url keeps the page the screen loaded
        // itself.
        WebView web = screen.findViewById(R.id.netease_mpay_oversea__webview);
        if (url != null) {
            web.loadUrl(url);
        }
        PageScript.runCommon(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getJavascriptInterface("NMOJSBridgeNative"));
        idle(30);
    }

    @Test
    public void aMigrateCodeLogsAnotherDeviceInAsTheSameUser() throws Exception {
        String guest = guestLogin();
        api.generateMigrateCode(callback);
        MpayActivity page = open(game, 27);
        // Running the migrate-code page copies the code to the clipboard and closes the page with
        // onDialogFinish(null).
        playPage(page, null);
        assertEquals("dialog null", MpayCoreTest.await(answer));
        assertTrue(page.isFinishing());
        String code = ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // a fresh device: its own device record, no login
        ProviderHub hub = new ProviderHub(game, "g105na");
        hub.getDeviceProvider().wipeDeviceInfo();
        hub.getLoginProvider().clearLoginInfo();
        // A new API with another udid, after the records are wiped, registers the game as a fresh
        // device.
        api = new MpayOverseaApi(game, "udid-other", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        answer.set(null);
        ClickThrottle.clearAll();
        api.migrateCodeLogin(callback);
        page = open(game, 27);
        String form = shadowOf((WebView) page.findViewById(R.id.netease_mpay_oversea__webview)).getLastLoadedUrl();
        // Appends the copied code to the page's form URL as a code parameter, then runs the page;
        // a confirmation dialog follows.
        playPage(page, form + "&code=" + code);
        confirmDialog();
        // The other device logs in as the same guest, with loginType 1.
        assertEquals("success " + guest + " type 1", MpayCoreTest.await(answer));
        assertTrue(page.isFinishing());
        // The code was made and redeemed under two different device ids.
        assertNotEquals(server.lastRequest.get("/migrate_code").get("device_id"), server.lastRequest.get("/web_login").get("device_id"));
    }
}
