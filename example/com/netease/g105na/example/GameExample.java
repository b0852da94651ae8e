package com.netease.g105na.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.netease.localserver.LocalServer;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the game's part under Robolectric: an activity that starts the SDK the way the game does,
 * then the calls the game's scripts make for each job given in -Djobs, printing every callback.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's activity: starts the SDK and forwards its lifecycle. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SdkMgr.init(this);
            GamerInterface sdk = SdkMgr.getInst();
            sdk.setLoginListener(new OnLoginDoneListener() {
                public void loginDone(int code) {
                    print("loginDone code=" + code + " UIN=" + sdk.getPropStr("UIN") + " SESSION="
                            + sdk.getPropStr("SESSION") + "\n  SAUTH_STR=" + sdk.getPropStr("SAUTH_STR"));
                }
            }, 1);
            sdk.setLogoutListener(new OnLogoutDoneListener() {
                public void logoutDone(int code) {
                    print("logoutDone code=" + code + " UIN=" + sdk.getPropStr("UIN"));
                }
            }, 1);
            sdk.setExtendFuncListener(new OnExtendFuncListener() {
                public void onExtendFuncCall(String json) {
                    print("onExtendFuncCall " + json);
                    if (json.contains("\"genToken\"")) {
                        GmExample.answerToken(sdk);
                    }
                }
            }, 1);
            sdk.handleOnCreate(savedInstanceState);
        }

        @Override
        protected void onStart() {
            super.onStart();
            SdkMgr.getInst().handleOnStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            SdkMgr.getInst().handleOnResume();
        }

        @Override
        protected void onPause() {
            SdkMgr.getInst().handleOnPause();
            super.onPause();
        }

        @Override
        protected void onStop() {
            SdkMgr.getInst().handleOnStop();
            super.onStop();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Test
    public void run() throws Exception {
        LocalServer.start();
        List<String> jobs = Arrays.asList(System.getProperty("jobs", "init,login,extend,switch,logout").split(","));
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GamerInterface sdk = SdkMgr.getInst();
        print("channel=" + sdk.getChannel() + " app channel=" + sdk.getAppChannel() + " JF_GAMEID="
                + sdk.getPropStr("JF_GAMEID"));

        if (jobs.contains("init")) {
            sdk.ntInit(new OnFinishInitListener() {
                public void finishInit(int code) {
                    print("finishInit code=" + code);
                }
            });
            settle();
        }
        if (jobs.contains("login")) {
            sdk.ntLogin();
            settle();
            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            print("sign-in screen: " + signIn.getAction() + "; the player picks an account");
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                    GoogleSignIn.pickAccount(signIn, "player-1001", "Player One", "player1@mail.test"));
            settle();
        }
        if (jobs.contains("extend")) {
            sdk.ntExtendFunc("{\"methodId\":\"saveClientLog\",\"step\":\"example\"}");
            sdk.ntExtendFunc("{\"methodId\":\"ntGetDeviceInfo\"}");
            settle();
        }
        if (jobs.contains("switch")) {
            sdk.ntSwitchAccount();
            settle();
        }
        if (jobs.contains("gm")) {
            GmExample.run(activity, sdk);
        }
        if (jobs.contains("logout")) {
            sdk.ntLogout();
            settle();
        }
        for (String request : LocalServer.requests()) {
            print("server got: " + (request.length() > 300 ? request.substring(0, 300) + "..." : request));
        }
        LocalServer.stop();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }
}
