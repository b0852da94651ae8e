/*
 * Drives Facebook sign-in through a Robolectric activity and waits on each asynchronous result in
 * turn. Every callback calls answer, which prints a line and sets the shared done flag.
 * waitForAnswer pumps the main looper until that flag is set, then clears it, so each wait
 * consumes exactly one answer. The SDK must be initialised against the local server before the
 * Facebook API is created, and the server is stopped only after the last answer.
 */
package com.netease.mpay.oversea.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.netease.localserver.MpayServer;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.init.InitChecker;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.task.LoginTask;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.thirdapi.ApiLoginError;
import com.netease.mpay.oversea.thirdapi.LoginCallback;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApi;
import com.netease.mpay.oversea.thirdapi.ThirdPartyApiFactory;
import com.netease.mpay.oversea.ui.callback.LoginResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Third-party sign-in as the login page runs it: Facebook's provider (the player signs in as
 * fb-1001), the server login with its parameters, then the auth and credential checks for the
 * bound channel. Prints what each call hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {
    /**
     * Volatile so that a callback setting it on another thread is seen by the polling loop.
     */
    private static volatile boolean done;

    private static void answer(String s) {
        System.out.println("[signin] " + s);
        done = true;
    }

    private static void waitForAnswer() throws InterruptedException {
        // Gives up after 1000 rounds of about 10 ms each, roughly ten seconds, without failing the
        // test. If the answer came before the call, done is already true and the loop ends at
        // once.
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Cleared so the next wait blocks until a new answer arrives.
        done = false;
    }

    @Test
    public void run() throws Exception {
        MpayServer server = new MpayServer(1, 4);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceHelper.getInstance().init(activity, null);
        // The game config points at the local server's host, so the server login and auth checks
        // below go to it.
        SdkManager.getInstance().init(activity, "example-udid", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        SdkManager.getInstance().setRequestSdcardPermission(false);
        InitChecker.prepare(activity, "g105na");

        final ThirdPartyApi api = ThirdPartyApiFactory.createApi(LoginChannel.FACEBOOK);
        api.login(activity, false, new LoginCallback() {
            public void onSuccess(String uid, String token) {
                answer("facebook sign-in: user " + uid + ", token " + token);
                new LoginTask(activity, "g105na", LoginRequest.create(LoginChannel.FACEBOOK, null, null, null, true, LoginMode.LOGIN,
                        api.buildParams(uid, token)), true, new LoginResultCallback() {
                    public void onSuccess(String u, AccountInfo account, boolean isPromote) {
                        answer("server login: uid " + account.uid + ", channels " + account.accountTypes);
                    }

                    public void onLogout(ApiResult result) {
                        answer("server login: logout " + result.message);
                    }

                    public void onRoleError(ApiResult result) {
                        answer("server login: role error " + result.message);
                    }

                    public void handleError(int code, ApiResult result) {
                        answer("server login: error " + code + " " + result.message);
                    }
                }).execute();
            }

            public void onFailure(ApiLoginError error) {
                answer("facebook sign-in: " + error.code);
            }
        });
        // Must run after api.login, because it takes the intent that login started for a result.
        // That result is fed back by hand, choosing account fb-1001 in place of a real Facebook
        // screen.
        api.getActivityResultListener().onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                LoginManager.pickAccount(shadowOf(activity).getNextStartedActivityForResult().intent, "fb-1001"));
        // The first wait returns on the sign-in answer and the second on the server login answer.
        // If sign-in fails, only one answer comes and the second wait runs out its time.
        waitForAnswer();
        waitForAnswer();

        ThirdPartyApiFactory.checkAuthValid(activity, "g105na", LoginChannel.FACEBOOK.getId(), new CheckApiAuthCallback() {
            public void isAuthValid(int code, boolean valid) {
                answer("isThirdPartyAuthValid(facebook): " + code + " " + valid);
            }
        });
        waitForAnswer();
        // Twitter was never signed in by this test; whichever callback fires prints its uid or
        // error code.
        ThirdPartyApiFactory.syncAuthCheck(activity, "g105na", LoginChannel.TWITTER.getId(), new SyncApiAuthCallback() {
            public void onSuccess(String uid, String token) {
                answer("getThirdPartyCredentials(twitter): " + uid);
            }

            public void onFailure(int code) {
                answer("getThirdPartyCredentials(twitter): " + code);
            }
        });
        waitForAnswer();
        server.stop();
    }
}
