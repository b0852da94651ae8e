/*
 * Drives the overseas login SDK's public API from a bare activity under Robolectric, against
 * MpayServer, a local fake server, in three tests. Every callback goes through answer, which
 * prints and sets the volatile done flag. waitForAnswer idles the main looper until done is set or
 * about ten seconds pass, then clears it. An answer that arrives with no wait pending therefore
 * makes the next wait return at once. Where the SDK starts its own MpayActivity, the example plays
 * Android: it takes the intent from the caller's shadow, builds the activity and hands results
 * back with receiveResult.
 */
package com.netease.mpay.oversea.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.netease.localserver.PageScript;
import com.netease.mpay.oversea.CheckAutoLoginCallback;
import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.ClickThrottle;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.netease.localserver.MpayServer;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.PaymentRequest;
import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The login SDK's jobs as a game calls MpayOverseaApi on its activity, against the local server:
 * setup, auto-login check, current user, refresh, pay, feedback, uploadEmail, syncRoleInfo and
 * logout (run), and the login screens (screens). Prints what each call hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayExample {
    /**
     * Volatile because callbacks may set it from a background thread while waitForAnswer polls it
     * on the test thread.
     */
    private static volatile boolean done;

    private static void say(String s) {
        System.out.println("[mpay] " + s);
    }

    /** A callback's answer: printed, and the wait for it ends. */
    private static void answer(String s) {
        say(s);
        done = true;
    }

    private static void waitForAnswer() throws InterruptedException {
        // Up to 1000 rounds of idle plus 10 ms, about ten seconds. done is cleared even on
        // timeout, so a late answer ends the next wait.
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        done = false;
    }

    @Test
    public void run() throws Exception {
        MpayServer server = new MpayServer(1, 3);
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The first config uses a host other than the local server and Japanese. updateConfig and
        // setLanguage then replace them, and the setup line prints which host and language are in
        // effect.
        final MpayOverseaApi api = new MpayOverseaApi(game, "example-udid", new GameConfig("g105na", "google_play", "http://127.0.0.1:9", GameLanguage.JA, false));
        api.updateConfig(new GameConfig("g105na", "google_play", server.host(), GameLanguage.JA, false));
        api.setLanguage(GameLanguage.EN);
        api.enableRequestSdcardPermission(false);
        api.enableDebugMode(true);
        say("setup: host " + SdkManager.getSettings().host + ", language " + SdkManager.getInstance().getLanguage());

        // Also reports whether the server had already seen the device-registration request by the
        // time the answer came.
        api.shouldAutoLogin(should -> answer("shouldAutoLogin: " + should + " (device registered: " + server.lastRequest.containsKey("/api/devices/init") + ")"));
        waitForAnswer();

        say("channelLogin(guest)");
        api.channelLogin(User.LOGIN_TYPE_GUEST, new MpayLoginCallback() {
            public void onUserLogout() {
                answer("callback: onUserLogout");
            }

            public void onDialogFinish(User user) {
                answer("callback: onDialogFinish");
            }

            public void onLoginSuccess(User user) {
                answer("callback: onLoginSuccess uid " + user.uid);
            }

            public void onFailure(int code, String message) {
                answer("callback: onFailure " + code + " " + message);
            }
        });
        open(game);
        waitForAnswer();
        User user = api.getCurrentUser();
        say("getCurrentUser: uid " + user.uid + ", token " + user.token + ", login type " + user.loginType + ", device " + user.deviceId
                + "; getLastLoginType: " + api.getLastLoginType());
        // Asked again after the guest login, for comparison with the first answer.
        api.shouldAutoLogin(should -> answer("shouldAutoLogin: " + should));
        waitForAnswer();

        ClickThrottle.clearAll();
        api.refresh(new RefreshCallback() {
            public void onSuccess(User user) {
                answer("refresh: success, uid " + user.uid + ", token " + user.token);
            }

            public void onLogout() {
                answer("refresh: logout");
            }

            public void onFailure() {
                answer("refresh: failure");
            }
        });
        waitForAnswer();

        api.pay(new PaymentRequest("order-1", "gem_100", "100 gems", 1.99f, "USD", "s1", "r1", null),
                code -> answer("pay: onPaymentFinish " + code));
        // The same order is paid twice at once. The second callback uses say, not answer, so it
        // cannot end the wait meant for the first.
        api.pay(new PaymentRequest("order-1", "gem_100", "100 gems", 1.99f, "USD", "s1", "r1", null),
                code -> say("pay again at once: onPaymentFinish " + code));
        Intent intent = null;
        // Skips any other started activities until one with launch_type 23 appears, polling for up
        // to 1000 rounds.
        for (int i = 0; i < 1000 && (intent == null || intent.getIntExtra("launch_type", -1) != 23); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(game).getNextStartedActivity();
            Thread.sleep(10);
        }
        MpayActivity page = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        say("pay: page " + shadowOf((WebView) page.findViewById(R.id.netease_mpay_oversea__webview)).getLastLoadedUrl() + "; the player closes it");
        // Backing out of the page is how the player closes it; the wait then takes the first pay
        // call's onPaymentFinish.
        page.onBackPressed();
        waitForAnswer();

        api.openFeedback(new FeedbackCallback() {
            public void onSuccess() {
                answer("openFeedback: onSuccess, the server got \"" + server.lastRequest.get("/api/feedback").get("content") + "\"");
            }

            public void onFailure() {
                answer("openFeedback: onFailure");
            }
        });
        // The feedback screen is opened, given text and submitted. The success callback reads the
        // content the server recorded.
        MpayActivity feedback = open(game);
        ((EditText) feedback.findViewById(R.id.netease_mpay_oversea__input)).setText("the shop page is slow");
        feedback.findViewById(R.id.netease_mpay_oversea__submit).performClick();
        waitForAnswer();

        // uploadEmail returns its result directly, so no wait follows.
        say("uploadEmail: result " + api.uploadEmail("player@example.org", "please call back").code);

        Map<String, String> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("role_name", "Ayame");
        role.put("level", "12");
        // Two rounds with the same role. Each first clears the server's record and the shadow
        // dialogs, so whatever shows up belongs to that round. It waits up to 100 rounds for a
        // debug dialog, otherwise printing the server's record, which is null when nothing was
        // uploaded.
        for (int round = 1; round <= 2; round++) {
            server.lastRequest.remove("/api/users/role");
            ShadowAlertDialog.reset();
            api.syncRoleInfo(user.uid, role);
            for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            say("syncRoleInfo #" + round + ": " + (shown == null ? "no upload (" + server.lastRequest.get("/api/users/role") + ")"
                    : "debug dialog " + shadowOf(shown).getMessage().toString().replace('\n', ' ')));
        }

        api.logout();
        // Polls until the current user is gone or 500 rounds pass.
        for (int i = 0; i < 500 && api.getCurrentUser() != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        say("logout: getCurrentUser " + api.getCurrentUser() + ", getLastLoginType " + api.getLastLoginType());
        server.stop();
    }

    /** Android: starts the SDK screen that caller asked for. */
    private static MpayActivity open(Activity caller) {
        // Takes the next activity the caller started for result and builds it as an MpayActivity,
        // idling once so its first posted work runs.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        say("screen: launch type " + intent.getIntExtra("launch_type", -1) + ", login type " + intent.getIntExtra("login_type", -1));
        MpayActivity screen = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The player taps the channel button with that label. */
    private static void tap(MpayActivity picker, String label) {
        ViewGroup home = picker.findViewById(R.id.netease_mpay_oversea__channel_login_home);
        StringBuilder shown = new StringBuilder();
        View chosen = null;
        // Only children carrying a channel text are considered. All labels are gathered for the
        // print, and the last child whose label matches is the one tapped.
        for (int i = 0; i < home.getChildCount(); i++) {
            TextView text = home.getChildAt(i).findViewById(R.id.netease_mpay_oversea__switch_channel_text);
            if (text != null) {
                shown.append(' ').append(text.getText());
                chosen = label.contentEquals(text.getText()) ? home.getChildAt(i) : chosen;
            }
        }
        say("picker shows:" + shown + "; tapping " + label);
        chosen.performClick();
    }

    /** Android starts the screen that caller asked for (past the verify page a login opens) and it settles. */
    private static MpayActivity screen(Activity caller) throws InterruptedException {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Intents with launch_type 32 are passed over, so the screen returned is the next one
        // after them.
        while (intent.getIntExtra("launch_type", -1) == 32) {
            intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        }
        say("screen: launch type " + intent.getIntExtra("launch_type", -1) + ", login type " + intent.getIntExtra("login_type", -1)
                + (intent.hasExtra("NAV_TAB") ? ", tab " + intent.getStringExtra("NAV_CONTENT") : ""));
        MpayActivity screen = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    private static void settle() throws InterruptedException {
        // A fixed 30 rounds of about 10 ms each, unlike waitForAnswer, which stops early on an
        // answer.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The player taps the item of a list (user center entries, channel grids) showing label. */
    private static void tapItem(MpayActivity screen, int listId, int labelId, String label) throws InterruptedException {
        ViewGroup list = screen.findViewById(listId);
        // Lists create their child views only on layout, so the list is measured and laid out at
        // 1000 by 1000 before its children are read. Every child is expected to carry a labelId
        // view.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        StringBuilder shown = new StringBuilder();
        View chosen = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(labelId);
            shown.append(" [").append(text.getText()).append(']');
            chosen = label.contentEquals(text.getText()) ? list.getChildAt(i) : chosen;
        }
        say("shown:" + shown + "; tapping " + label);
        chosen.performClick();
        settle();
    }

    /** The player taps a tab of the user center's navigation bar (icons: home, new game, switch). */
    private static void tapTab(MpayActivity center, int index) throws InterruptedException {
        ViewGroup nav = center.findViewById(R.id.netease_mpay_oversea__uc_navigation_bar);
        // Laid out for the same reason as in tapItem; the tap goes to the nav item inside the
        // index-th child.
        nav.measure(0, 0);
        nav.layout(0, 0, 1000, 1000);
        say("navigation bar: " + nav.getChildCount() + " tabs; tapping tab " + index);
        nav.getChildAt(index).findViewById(R.id.netease_mpay_oversea__nav_item).performClick();
        settle();
    }

    /** The Facebook sign-in screen that page opened ends with the player signed in as userId. */
    private static void facebookSignIn(MpayActivity page, String userId) throws InterruptedException {
        Intent signIn = shadowOf(page).getNextStartedActivityForResult().intent;
        // Answers the next activity the page started for result with the chosen Facebook account.
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, LoginManager.pickAccount(signIn, userId));
        settle();
    }

    /** The page in the screen's web view at url (or the one it loaded): the player presses its buttons. */
    private static void playPage(MpayActivity screen, String url) throws Exception {
        WebView web = screen.findViewById(R.id.netease_mpay_oversea__webview);
        // With a null url the page already loaded is used. PageScript.runCommon plays that page's
        // script against the NMOJSBridgeNative object, and what it returns is printed.
        if (url != null) {
            web.loadUrl(url);
        }
        say("page " + shadowOf(web).getLastLoadedUrl() + " calls "
                + PageScript.runCommon(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getJavascriptInterface("NMOJSBridgeNative")));
        settle();
    }

    private static void tapOk() throws InterruptedException {
        say("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " (the player taps OK)");
        // Taps the positive button of whichever alert dialog was shown last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The user center jobs as a game calls them; the example plays Android and the player. */
    @Test
    public void usercenter() throws Exception {
        // Device info, saved login and the Facebook token are all cleared first, so the run starts
        // with no login on this device.
        MpayServer server = new MpayServer(1, 3, 4);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MpayOverseaApi api = new MpayOverseaApi(game, "example-udid", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        api.enableRequestSdcardPermission(false);
        ProviderHub hub = new ProviderHub(game, "g105na");
        hub.getDeviceProvider().wipeDeviceInfo();
        hub.getLoginProvider().clearLoginInfo();
        AccessToken.setCurrentAccessToken(null);
        MpayLoginCallback callback = new MpayLoginCallback() {
            public void onUserLogout() {
                answer("callback: onUserLogout");
            }

            public void onDialogFinish(User user) {
                answer("callback: onDialogFinish " + (user == null ? null : user.uid));
            }

            public void onLoginSuccess(User user) {
                answer("callback: onLoginSuccess uid " + user.uid + ", login type " + user.loginType);
            }

            public void onFailure(int code, String message) {
                answer("callback: onFailure " + code + " " + message);
            }
        };

        say("openBindCenter() with no login");
        // With no login the bind center shows a dialog instead of a screen; tapping OK leads to
        // the callback.
        api.openBindCenter(callback);
        tapOk();
        waitForAnswer();

        say("channelLogin(guest)");
        ClickThrottle.clearAll();
        api.channelLogin(User.LOGIN_TYPE_GUEST, callback);
        screen(game);
        waitForAnswer();

        say("bind(facebook), the player signs in as fb-example");
        ClickThrottle.clearAll();
        api.bind(User.LOGIN_TYPE_FACEBOOK, new MpayBindCallback() {
            public void onBindSuccess(User user) {
                answer("bind: onBindSuccess uid " + user.uid + ", bound " + Arrays.toString(user.boundTypes));
            }

            public void onFailure(int code, String message) {
                answer("bind: onFailure " + code);
            }

            public void onUserLogout() {
                answer("bind: onUserLogout");
            }
        });
        facebookSignIn(screen(game), "fb-example");
        waitForAnswer();

        say("openUserCenter(): the server's tabs, the home card, the bind page's accounts, close");
        ClickThrottle.clearAll();
        api.openUserCenter(callback);
        MpayActivity center = screen(game);
        tapTab(center, 0);
        say("home card: " + ((TextView) center.findViewById(R.id.netease_mpay_oversea__id)).getText());
        tapItem(center, R.id.netease_mpay_oversea__user_center_entry_list, R.id.netease_mpay_oversea__title, "Bind");
        GridView rows = center.findViewById(R.id.netease_mpay_oversea__bind_channel_list);
        // Rows are built through the adapter, not read from laid-out children. A visible unbind
        // text means the channel is bound, so its state and username are shown; otherwise the bind
        // label is.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView state = row.findViewById(R.id.netease_mpay_oversea__unbind_text);
            say("bind page row: " + ((TextView) row.findViewById(R.id.netease_mpay_oversea__bind_channel_name)).getText() + ", "
                    + (state.getVisibility() == View.VISIBLE ? state.getText() + " " + ((TextView) row.findViewById(R.id.netease_mpay_oversea__bind_channel_username)).getText()
                    : ((TextView) row.findViewById(R.id.netease_mpay_oversea__bind_text)).getText()));
        }
        center.findViewById(R.id.netease_mpay_oversea__close).performClick();
        waitForAnswer();

        say("unBind(facebook)");
        ClickThrottle.clearAll();
        api.unBind(User.LOGIN_TYPE_FACEBOOK, new UnBindCallback() {
            public void onSuccess(User user) {
                answer("unBind: onSuccess uid " + user.uid + ", bound " + Arrays.toString(user.boundTypes));
            }

            public void onFailure(int code, String message) {
                answer("unBind: onFailure " + code + " " + message);
            }

            public void onLogout() {
                answer("unBind: onLogout");
            }
        });
        waitForAnswer();

        say("presentAccountSwitch(): the player picks Facebook and signs in as fb-other");
        ClickThrottle.clearAll();
        api.presentAccountSwitch(callback);
        center = screen(game);
        tapItem(center, R.id.netease_mpay_oversea__login_channel_list, R.id.netease_mpay_oversea__switch_channel_text, "Facebook");
        MpayActivity page = screen(center);
        facebookSignIn(page, "fb-other");
        // The sign-in page was started from the switch screen, so its result code and intent are
        // handed back to that screen by hand.
        shadowOf(center).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitForAnswer();

        say("openUserCenter(): new game as guest");
        ClickThrottle.clearAll();
        api.openUserCenter(callback);
        center = screen(game);
        tapTab(center, 1);
        // The new-game tab's positive button is followed by a confirmation dialog, and then a
        // screen whose result goes back to the user center.
        center.findViewById(R.id.netease_mpay_oversea__positive_button).performClick();
        tapOk();
        page = screen(center);
        shadowOf(center).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitForAnswer();

        say("generateMigrateCode(): the player saves the code and closes the page");
        ClickThrottle.clearAll();
        api.generateMigrateCode(callback);
        playPage(screen(game), null);
        waitForAnswer();
        // The migration code is read from the clipboard, where the page's script placed it.
        String code = ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();

        say("another device: migrateCodeLogin(), the player enters " + code);
        // Another device is simulated by clearing device and login info and building a new api
        // with a different udid.
        hub.getDeviceProvider().wipeDeviceInfo();
        hub.getLoginProvider().clearLoginInfo();
        api = new MpayOverseaApi(game, "example-udid-2", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        ClickThrottle.clearAll();
        api.migrateCodeLogin(callback);
        page = screen(game);
        // The code is appended with &, so the loaded URL is expected to already carry a query
        // string.
        playPage(page, shadowOf((WebView) page.findViewById(R.id.netease_mpay_oversea__webview)).getLastLoadedUrl() + "&code=" + code);
        tapOk();
        waitForAnswer();

        say("openUserCenter(): log out from home");
        ClickThrottle.clearAll();
        api.openUserCenter(callback);
        center = screen(game);
        tapItem(center, R.id.netease_mpay_oversea__user_center_entry_list, R.id.netease_mpay_oversea__title, "Log out");
        tapOk();
        waitForAnswer();
        say("current user: " + api.getCurrentUser());
        server.stop();
    }

    @Test
    public void screens() throws Exception {
        MpayServer server = new MpayServer(1, 3);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MpayOverseaApi api = new MpayOverseaApi(game, "example-udid", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        api.enableRequestSdcardPermission(false);
        // a new server: the device registers again
        new ProviderHub(game, "g105na").getDeviceProvider().wipeDeviceInfo();
        MpayLoginCallback callback = new MpayLoginCallback() {
            public void onUserLogout() {
                answer("callback: onUserLogout");
            }

            public void onDialogFinish(User user) {
                answer("callback: onDialogFinish " + (user == null ? null : user.uid));
            }

            public void onLoginSuccess(User user) {
                answer("callback: onLoginSuccess uid " + user.uid + ", login type " + user.loginType + ", device " + user.deviceId);
            }

            public void onFailure(int code, String message) {
                answer("callback: onFailure " + code + " " + message);
            }
        };
        api.shouldAutoLogin(new CheckAutoLoginCallback() {
            public void shouldAutoLogin(boolean should) {
                answer("shouldAutoLogin: " + should);
            }
        });
        waitForAnswer();

        say("login()");
        api.login(callback);
        MpayActivity picker = open(game);
        tap(picker, "Guest");
        // The guest screen is started from the picker, not from the game.
        open(picker);
        waitForAnswer();

        say("autoLogin()");
        ClickThrottle.clearAll();
        // loggedIn is cleared before autoLogin. autoLogin opens a screen that in turn opens the
        // next, hence the nested open.
        SdkManager.getChannelData().loggedIn.set(false);
        api.autoLogin(callback);
        open(open(game));
        waitForAnswer();

        say("channelLogin(42)");
        ClickThrottle.clearAll();
        // No screen is opened for this login type; only the callback is awaited.
        api.channelLogin(42, callback);
        waitForAnswer();

        say("logout(), login(), then the player closes the picker");
        ClickThrottle.clearAll();
        api.logout();
        for (int i = 0; i < 500 && api.getCurrentUser() != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        say("current user: " + api.getCurrentUser());
        api.login(callback);
        // Closing the picker without choosing should end in a callback, which the wait takes.
        open(game).findViewById(R.id.netease_mpay_oversea__close).performClick();
        waitForAnswer();

        say("login(), the player taps Google and picks the account g-7 on Google's sign-in screen");
        ClickThrottle.clearAll();
        api.login(callback);
        MpayActivity picker2 = open(game);
        tap(picker2, "Google");
        MpayActivity page = open(picker2);
        Intent signIn = signInScreen(page);
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, GoogleSignIn.pickAccount(signIn, "g-7", "Player 7", "p7@example.com"));
        waitForAnswer();

        say("logout(), channelLogin(4): Facebook's sign-in screen, the player picks fb-7");
        ClickThrottle.clearAll();
        api.logout();
        api.channelLogin(4, callback);
        page = open(game);
        signIn = signInScreen(page);
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, LoginManager.pickAccount(signIn, "fb-7"));
        waitForAnswer();

        say("channelLogin(3), the player backs out of Google's sign-in screen");
        ClickThrottle.clearAll();
        api.channelLogin(3, callback);
        page = open(game);
        // The player backs out: RESULT_CANCELED with the cancel data. One idle runs before the
        // wait.
        shadowOf(page).receiveResult(signInScreen(page), Activity.RESULT_CANCELED, GoogleSignIn.cancelSignIn());
        shadowOf(Looper.getMainLooper()).idle();
        waitForAnswer();
        server.stop();
    }

    /** The channel's sign-in screen that the login page started. */
    private static Intent signInScreen(Activity page) {
        // Prints the sign-in intent's action and the request code it was started with.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        say("sign-in screen: " + started.intent.getAction() + ", request code " + started.requestCode);
        return started.intent;
    }
}
