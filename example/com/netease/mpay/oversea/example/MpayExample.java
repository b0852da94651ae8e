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
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.netease.localserver.PageScript;

import com.netease.mpay.oversea.CheckAutoLoginCallback;
import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.ClickThrottle;
import org.robolectric.shadows.ShadowAlertDialog;

import com.netease.localserver.MpayServer;
import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.common.TaskCallback;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.init.InitChecker;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.task.LoginTask;
import com.netease.mpay.oversea.payweb.PayCreateTask;
import com.netease.mpay.oversea.payweb.request.CreateOrderResponse;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.refresh.RefreshManager;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.task.FeedbackTask;
import com.netease.mpay.oversea.task.RoleInfoUploadTask;
import com.netease.mpay.oversea.task.api.RoleUploadResponse;
import com.netease.mpay.oversea.ui.callback.LoginResultCallback;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The login SDK's non-screen jobs on an activity, against the local server: the steps
 * MpayOverseaApi's setup, login storage, refresh, pay, uploadEmail, syncRoleInfo and logout run.
 * Prints what each call hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayExample {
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
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        done = false;
    }

    @Test
    public void run() throws Exception {
        MpayServer server = new MpayServer(1, 3);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String gameId = "g105na";
        ResourceHelper.getInstance().init(activity, null);
        SdkManager.getInstance().init(activity, "example-udid", new GameConfig(gameId, "google_play", server.host(), GameLanguage.EN, false));
        SdkManager.getInstance().setRequestSdcardPermission(false);
        final ProviderHub hub = new ProviderHub(activity, gameId);
        say("setup: host " + SdkManager.getSettings().host + ", language " + SdkManager.getInstance().getLanguage());

        new InitChecker().check(activity, new SdkManager.ResultCallback() {
            public void onResult(int code, String message) {
                answer("init failed: " + code + " " + message);
            }
        }, new Runnable() {
            public void run() {
                answer("init: device " + hub.getDeviceProvider().getRecord().name + ", guest enabled "
                        + SdkManager.getChannelData().isChannelEnabled(LoginChannel.GUEST));
            }
        });
        waitForAnswer();

        new LoginTask(activity, gameId, LoginRequest.create(LoginChannel.GUEST, null, null, null, true, LoginMode.LOGIN, null), false,
                new LoginResultCallback() {
                    public void onSuccess(String uid, AccountInfo account, boolean isPromote) {
                        answer("guest login: uid " + account.uid + ", token " + account.userName);
                    }

                    public void onLogout(ApiResult result) {
                        answer("guest login: logout " + result.message);
                    }

                    public void onRoleError(ApiResult result) {
                        answer("guest login: role error " + result.message);
                    }

                    public void handleError(int code, ApiResult result) {
                        answer("guest login: error " + code + " " + result.message);
                    }
                }).execute();
        waitForAnswer();
        LoginInfo login = hub.getLoginProvider().getCurrentLogin();
        say("current user: uid " + login.uid + ", last login type " + hub.getLoginProvider().getLastLoginChannel().getId());

        new RefreshManager(activity).refresh(new RefreshCallback() {
            public void onSuccess(User user) {
                answer("refresh: success, uid " + user.uid + ", token " + user.token + ", device " + user.deviceId);
            }

            public void onLogout() {
                answer("refresh: logout");
            }

            public void onFailure() {
                answer("refresh: failure");
            }
        });
        waitForAnswer();

        login = hub.getLoginProvider().getCurrentLogin();
        new PayCreateTask(activity, gameId, hub.getDeviceProvider().getRecord().name, login, 0, "USD", "order-1", "gem_100",
                "100 gems", 1, 1.99f, null, new TaskCallback<CreateOrderResponse>() {
            public void onSuccess(CreateOrderResponse response) {
                ActivityLauncher.startPayment(activity, response.redirectUrl, null);
                Intent page = shadowOf(activity).getNextStartedActivity();
                answer("pay: order page " + response.redirectUrl + " opened with launch type " + page.getIntExtra("launch_type", -1));
            }

            public void handleError(int code, ApiResult result) {
                answer("pay: error " + code + " " + result.message);
            }
        }).execute();
        waitForAnswer();

        say("uploadEmail: result " + FeedbackTask.uploadEmail(activity, gameId, "player@example.org", "the shop page is slow").code);

        new RoleInfoUploadTask(activity, gameId, login, "r1", "{\"role_name\":\"Ayame\",\"level\":\"12\"}", new RoleInfoUploadTask.UploadCallback() {
            public void onSuccess(RoleUploadResponse data, String message) {
                answer("syncRoleInfo: " + message + " " + data.params);
            }

            public void onFailure(int code, String message, String details) {
                answer("syncRoleInfo: failed " + code + " " + message);
            }
        });
        waitForAnswer();

        hub.getLoginProvider().clearLoginInfo();
        say("logout: current login " + hub.getLoginProvider().getCurrentLogin());
        server.stop();
    }

    /** Android: starts the SDK screen that caller asked for. */
    private static MpayActivity open(Activity caller) {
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
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The player taps the item of a list (user center entries, channel grids) showing label. */
    private static void tapItem(MpayActivity screen, int listId, int labelId, String label) throws InterruptedException {
        ViewGroup list = screen.findViewById(listId);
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
        nav.measure(0, 0);
        nav.layout(0, 0, 1000, 1000);
        say("navigation bar: " + nav.getChildCount() + " tabs; tapping tab " + index);
        nav.getChildAt(index).findViewById(R.id.netease_mpay_oversea__nav_item).performClick();
        settle();
    }

    /** The Facebook sign-in screen that page opened ends with the player signed in as userId. */
    private static void facebookSignIn(MpayActivity page, String userId) throws InterruptedException {
        Intent signIn = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, LoginManager.pickAccount(signIn, userId));
        settle();
    }

    /** The page in the screen's web view at url (or the one it loaded): the player presses its buttons. */
    private static void playPage(MpayActivity screen, String url) throws Exception {
        WebView web = screen.findViewById(R.id.netease_mpay_oversea__webview);
        if (url != null) {
            web.loadUrl(url);
        }
        say("page " + shadowOf(web).getLastLoadedUrl() + " calls "
                + PageScript.runCommon(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getJavascriptInterface("NMOJSBridgeNative")));
        settle();
    }

    private static void tapOk() throws InterruptedException {
        say("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " (the player taps OK)");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The user center jobs as a game calls them; the example plays Android and the player. */
    @Test
    public void usercenter() throws Exception {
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
        shadowOf(center).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitForAnswer();

        say("openUserCenter(): new game as guest");
        ClickThrottle.clearAll();
        api.openUserCenter(callback);
        center = screen(game);
        tapTab(center, 1);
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
        String code = ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();

        say("another device: migrateCodeLogin(), the player enters " + code);
        hub.getDeviceProvider().wipeDeviceInfo();
        hub.getLoginProvider().clearLoginInfo();
        api = new MpayOverseaApi(game, "example-udid-2", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        ClickThrottle.clearAll();
        api.migrateCodeLogin(callback);
        page = screen(game);
        playPage(page, shadowOf((WebView) page.findViewById(R.id.netease_mpay_oversea__webview)).getLastLoadedUrl() + "&code=" + code);
        tapOk();
        waitForAnswer();

        say("openUserCenter(): log out from home");
        ClickThrottle.clearAll();
        api.openUserCenter(callback);
        center = screen(game);
        tapItem(center, R.id.netease_mpay_oversea__user_center_entry_list, R.id.netease_mpay_oversea__title, "Log out");
        tapOk();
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
        open(picker);
        waitForAnswer();

        say("autoLogin()");
        ClickThrottle.clearAll();
        SdkManager.getChannelData().loggedIn.set(false);
        api.autoLogin(callback);
        open(open(game));
        waitForAnswer();

        say("channelLogin(42)");
        ClickThrottle.clearAll();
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
        open(game).findViewById(R.id.netease_mpay_oversea__close).performClick();
        say("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " (the player taps OK)");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForAnswer();
        server.stop();
    }
}
