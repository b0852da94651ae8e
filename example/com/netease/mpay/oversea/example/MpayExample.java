package com.netease.mpay.oversea.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.netease.mpay.oversea.CheckAutoLoginCallback;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.ClickThrottle;
import org.robolectric.shadows.ShadowActivity;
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
        shadowOf(page).receiveResult(signInScreen(page), Activity.RESULT_CANCELED, GoogleSignIn.cancelSignIn());
        shadowOf(Looper.getMainLooper()).idle();
        say("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " (the player taps OK)");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForAnswer();
        server.stop();
    }

    /** The channel's sign-in screen that the login page started. */
    private static Intent signInScreen(Activity page) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        say("sign-in screen: " + started.intent.getAction() + ", request code " + started.requestCode);
        return started.intent;
    }
}
