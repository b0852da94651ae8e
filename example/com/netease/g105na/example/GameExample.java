/*
 * Drives the SDK's game-facing API under Robolectric the way a game would. The test starts the
 * local HTTP server and builds GameActivity, whose onCreate initialises SdkMgr and registers one
 * printing listener for each kind of SDK callback. It then runs each job named in the
 * comma-separated jobs property, always in the order the code lists them and not the order given.
 * Asynchronous work gets time to finish through settle, which drains the main looper while real
 * time passes for background threads. The static answers counter is shared by the extend-function
 * listener and ask, which uses it to tell whether a call produced any callback.
 */
package com.netease.g105na.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.localserver.LocalServer;
import com.netease.localserver.PageScript;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnQuerySkuDetailsListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.util.IabHelper;
import com.netease.ntunisdk.util.SkuDetails;
import com.netease.ntunisdk.base.OnProtocolFinishListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.QueryRankListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.StartupActivity;
import com.netease.ntunisdk.base.protocol.view.ProtocolContentView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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
            // The activity is handed to the SDK first. The instance fetched next is the same one
            // that run and the helpers later reach through SdkMgr.getInst().
            SdkMgr.init(this);
            GamerInterface sdk = SdkMgr.getInst();
            sdk.setLoginListener(new OnLoginDoneListener() {
                public void loginDone(int code) {
                    // Login results do not come as arguments beyond the code. UIN, SESSION and
                    // SAUTH_STR are read back as string props at the moment the callback fires.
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
                    // Counts every extend-function callback so that ask can compare before and
                    // after. The counter is never reset.
                    answers++;
                    print("onExtendFuncCall " + json);
                    // A plain substring test on the quoted key, so any JSON containing "genToken"
                    // in quotes is answered. GmExample.answerToken replies synchronously on this
                    // callback's thread.
                    if (json.contains("\"genToken\"")) {
                        GmExample.answerToken(sdk);
                    }
                }
            }, 1);
            sdk.setOrderListener(new OnOrderCheckListener() {
                public void orderCheckDone(OrderInfo order) {
                    print("orderCheckDone " + describe(order));
                }

                public void orderConsumeDone(OrderInfo order) {
                    print("orderConsumeDone " + describe(order) + "; the game delivers it and calls ntConsume");
                    // The order is handed straight back with ntConsume, playing the game's
                    // acknowledgement after delivery.
                    sdk.ntConsume(order);
                }

                public void resetPayState(String productId) {
                    print("resetPayState " + productId);
                }
            }, 1);
            sdk.setQuerySkuDetailsListener(new OnQuerySkuDetailsListener() {
                public void querySkuDetailsFinished(List<SkuDetailsInfo> list) {
                    print("querySkuDetailsFinished " + list);
                }
            }, 1);
            // Points the agreement URL at the local server before any job reads it. The agreement
            // job later appends a query to it.
            sdk.setPropStr("COMPACT_URL", "http://127.0.0.1:" + LocalServer.PORT + "/protocol/terms.json");
            sdk.setOnProtocolFinishListener(new OnProtocolFinishListener() {
                public void onProtocolFinish(int type) {
                    print("onProtocolFinish type=" + type);
                }
            }, 1);
            sdk.setWebViewListener(new OnWebViewListener() {
                public void OnWebViewNativeCall(String action, String data) {
                    print("OnWebViewNativeCall action=" + action + " data=" + data);
                }
            }, 1);
            sdk.setQueryRankListener(new QueryRankListener() {
                public void queryRankFinished(List<AccountInfo> rankList) {
                    print("queryRankFinished " + rankList);
                }

                public void updateRankFinished(boolean ok) {
                    print("updateRankFinished " + ok);
                }

                public void updateAchievementFinished(boolean ok) {
                    print("updateAchievementFinished " + ok);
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
            // The SDK is told about pause and stop before super runs, the reverse of onStart and
            // onResume, which call super first.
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

    /**
     * Number of onExtendFuncCall callbacks seen so far; only ask reads it.
     */
    static int answers;
    static String describe(OrderInfo o) {
        // Formats an order on one line. The reason part is appended only when getOrderErrReason is
        // non-null.
        return "product=" + o.getProductId() + " orderId=" + o.getOrderId() + " status=" + o.getOrderStatus()
                + " channel=" + o.getOrderChannel() + (o.getOrderErrReason() == null ? "" : " reason=" + o.getOrderErrReason());
    }

    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Test
    public void run() throws Exception {
        LocalServer.start();
        List<String> jobs = Arrays.asList(System.getProperty("jobs", "init,login,extend,switch,logout").split(","));
        // what the Remote Config server holds for the game; with "offline" its fetches fail
        FirebaseRemoteConfig.setServerValues(Map.of("welcome", "hello", "max_level", "40"));
        // A null failure lets fetches succeed; the offline job makes every fetch fail with the
        // message "no network".
        FirebaseRemoteConfig.setFetchFailure(jobs.contains("offline") ? "no network" : null);
        if (jobs.contains("splash")) {
            // The launcher is told which activity to start through the LAUNCHER_NAME extra. After
            // 2.6 seconds of looper time, the test reports whether it is finishing and which class
            // it started next.
            StartupActivity launcher = Robolectric.buildActivity(StartupActivity.class, new Intent()
                    .putExtra(StartupActivity.LAUNCHER_NAME, GameActivity.class.getName())).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
            print("launcher splash finished=" + launcher.isFinishing() + ", started "
                    + shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
        // setup() drives create, start and resume, so the SDK's lifecycle handlers run before any
        // job.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GamerInterface sdk = SdkMgr.getInst();
        if (jobs.contains("splash")) {
            // Set after the activity exists but before ntInit, so init sees it.
            sdk.setPropInt("SPLASH_SECOND", 1);
        }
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
        if (jobs.contains("splash")) {
            // The latest dialog is taken to be the second splash. It is printed once before
            // ntCloseFlash and once after one more second of looper time.
            Dialog splash = ShadowDialog.getLatestDialog();
            print("second splash showing=" + (splash != null && splash.isShowing()) + "; the game calls ntCloseFlash");
            sdk.ntCloseFlash();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            print("second splash showing=" + splash.isShowing());
        }
        if (jobs.contains("login")) {
            sdk.ntLogin();
            settle();
            // ntLogin starts a sign-in activity for result. The example takes that intent and
            // answers it with an account. receiveResult goes through onActivityResult and so
            // reaches handleOnActivityResult.
            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            print("sign-in screen: " + signIn.getAction() + "; the player picks an account");
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                    GoogleSignIn.pickAccount(signIn, "player-1001", "Player One", "player1@mail.test"));
            settle();
        }
        if (jobs.contains("agreement")) {
            // Called three times: the second call shows what happens once this URL was accepted,
            // and the third changes the URL's query so it differs from the accepted one.
            agreement(activity, sdk);
            agreement(activity, sdk);
            sdk.setPropStr("COMPACT_URL", sdk.getPropStr("COMPACT_URL") + "?version=2");
            agreement(activity, sdk);
        }
        if (jobs.contains("webview")) {
            sdk.ntOpenWebView("http://127.0.0.1:" + LocalServer.PORT + "/web/events?action=claimReward");
            settle();
            // The web view sits inside the latest dialog, so it is found by walking that dialog's
            // view tree.
            WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
            print("web view shows " + shadowOf(page).getLastLoadedUrl() + "; its script runs");
            // The shadow WebView runs no scripts, so PageScript plays the loaded page's script
            // against the UniSDKBridge object the SDK registered. Its native calls come back
            // through OnWebViewNativeCall.
            PageScript.run(shadowOf(page).getLastLoadedUrl(), "UniSDKBridge", shadowOf(page).getJavascriptInterface("UniSDKBridge"));
            settle();
            sdk.ntCloseWebView();
            settle();
        }
        if (jobs.contains("rank")) {
            // Scores and achievement steps are submitted one at a time with a settle after each.
            // The print then reads back what the games-service classes recorded.
            sdk.ntUpdateRank("board_speed", 1234);
            settle();
            sdk.ntUpdateAchievement("ach_first_win", 0);
            settle();
            sdk.ntUpdateAchievement("ach_ten_wins", 3);
            settle();
            print("games service holds: board_speed=" + LeaderboardsClient.getSubmittedScore("board_speed")
                    + " ach_first_win unlocked=" + AchievementsClient.isUnlocked("ach_first_win")
                    + " ach_ten_wins steps=" + AchievementsClient.getSteps("ach_ten_wins"));
            sdk.ntDisplayLeaderboard("board_speed");
            settle();
            // Each display call should start a screen; the next started activity is printed, or
            // null if none was started.
            print("screen opened: " + shadowOf(activity).getNextStartedActivity());
            sdk.ntDisplayAchievement();
            settle();
            print("screen opened: " + shadowOf(activity).getNextStartedActivity());
        }
        if (jobs.contains("extend")) {
            // Both extend calls are made before a single settle, so their callbacks may print in
            // either completion order.
            sdk.ntExtendFunc("{\"methodId\":\"saveClientLog\",\"step\":\"example\"}");
            sdk.ntExtendFunc("{\"methodId\":\"ntGetDeviceInfo\"}");
            settle();
        }
        if (jobs.contains("pay")) {
            // Maps the game product id gem60 to its Google Play sku under the google_play channel
            // key, and gives the store a listing for that sku. com.g105na.unlisted gets no
            // listing, so the query shows how an unknown sku is reported.
            OrderInfo.ProductInfo gems = new OrderInfo.ProductInfo();
            gems.sdkPids.put("google_play", "com.g105na.gem60");
            OrderInfo.getProductList().put("gem60", gems);
            IabHelper.addSkuDetails(new SkuDetails("inapp", "com.g105na.gem60", "$0.99", "990000", "USD", "60 gems", "A pouch"));
            sdk.setPropStr("USERINFO_UID", "role-1001");
            sdk.ntQuerySkuDetails("inapp", Arrays.asList("com.g105na.gem60", "com.g105na.unlisted"));
            sdk.ntExtendFunc("{\"methodId\":\"querySkuDetails\",\"itemType\":\"inapp\",\"skus\":\"com.g105na.gem60\"}");
            // Two purchase rounds. In the first the player backs out with RESULT_CANCELED and no
            // data; in the second IabHelper.buy builds the paid result. A round that starts no
            // purchase screen is skipped.
            for (boolean pays : new boolean[] {false, true}) {
                sdk.ntCheckOrder(new OrderInfo("gem60"));
                settle();
                ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                if (next == null) {
                    continue;
                }
                Intent screen = next.intent;
                print("purchase screen for " + screen.getStringExtra("sku") + "; the player " + (pays ? "pays" : "backs out"));
                shadowOf(activity).receiveResult(screen, pays ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        pays ? IabHelper.buy(screen) : null);
                settle();
            }
            // Plants a purchase with its own order id as if left from an earlier session.
            // ntQueryInventory can then restore it, and the counts before and after
            // ntRemoveCheckedOrders show its removal.
            IabHelper.putPurchase("com.g105na.gem60", "order-of-an-earlier-session");
            print("restore: the store still holds a purchase of an earlier session");
            sdk.ntQueryInventory();
            settle();
            print("checked orders: " + sdk.ntGetCheckedOrders().size() + "; the game removes order-of-an-earlier-session");
            sdk.ntRemoveCheckedOrders("order-of-an-earlier-session");
            settle();
            print("checked orders: " + sdk.ntGetCheckedOrders().size());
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
        if (jobs.contains("events")) {
            // two seconds on: the analytics channel hands Firebase events to the advert side
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            settle();
            // AdvertMgr is read after the two seconds, so its props and recorded events reflect
            // what the analytics channel handed over.
            AdvertMgr advert = AdvertMgr.getInst();
            print("advert props JF_GAMEID=" + advert.getPropStr("JF_GAMEID") + " ANDROID_ADVERTISING_ID="
                    + advert.getPropStr("ANDROID_ADVERTISING_ID") + "; prop welcome=" + sdk.getPropStr("welcome"));
            ask(sdk, "{\"methodId\":\"getString\",\"channel\":\"firebase\",\"key\":\"welcome\"}");
            // Server values change before fetchAndActivate. The get calls after it show whether
            // the new welcome, max_level and double_xp values arrived.
            FirebaseRemoteConfig.setServerValues(Map.of("welcome", "welcome back", "max_level", "45", "double_xp", "on"));
            ask(sdk, "{\"methodId\":\"fetchAndActivate\",\"channel\":\"firebase_analytics\"}");
            ask(sdk, "{\"methodId\":\"getLong\",\"channel\":\"firebase\",\"key\":\"max_level\"}");
            ask(sdk, "{\"methodId\":\"getBoolean\",\"channel\":\"firebase\",\"key\":\"double_xp\"}");
            ask(sdk, "{\"methodId\":\"getAll\",\"channel\":\"firebase\"}");
            ask(sdk, "{\"methodId\":\"setUserProperty\",\"channel\":\"firebase\",\"key\":\"vip\",\"value\":\"gold\"}");
            sdk.ntTrackCustomEvent("purchase", "{\"ad_channel\":\"firebase;adjust\",\"price\":9.99,\"currency\":\"USD\"}");
            sdk.ntTrackCustomEvent("level_up", "{\"level\":12,\"score\":1520.5,\"tags\":[\"pvp\",\"boss\"],"
                    + "\"firebase_analytics\":{\"stage\":\"castle\"}}");
            // Custom events are flushed before the single settle, so Firebase's logged events
            // include both tracked events.
            sdk.ntFlushCustomEvents();
            settle();
            for (FirebaseAnalytics.Event event : FirebaseAnalytics.loggedEvents()) {
                print("firebase got event: " + event);
            }
            print("firebase user properties: " + FirebaseAnalytics.userProperties());
            for (String event : advert.getRecordedEvents()) {
                print("advert recorded (no sender here): " + event);
            }
        }
        if (jobs.contains("small")) {
            SmallExample.run(activity);
        }
        for (String request : LocalServer.requests()) {
            // Requests longer than 300 characters are cut to their first 300 plus "...".
            print("server got: " + (request.length() > 300 ? request.substring(0, 300) + "..." : request));
        }
        LocalServer.stop();
    }

    /** Shows the user agreement; when its dialog comes up, prints its first line and the player accepts. */
    static void agreement(Activity activity, GamerInterface sdk) throws InterruptedException {
        // Keeps the previous latest dialog so an unchanged reference means ntShowCompactView
        // opened nothing new. A new dialog that is not showing is treated the same way.
        Dialog before = ShadowDialog.getLatestDialog();
        sdk.ntShowCompactView(false);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == before || !dialog.isShowing()) {
            print("no agreement dialog");
            return;
        }
        ProtocolContentView text = find(dialog.getWindow().getDecorView(), ProtocolContentView.class);
        // Only the first line of the laid-out agreement text is printed.
        print("agreement dialog: " + text.getLayout().getText().toString().split("\n")[0] + "; the player accepts");
        // The accept button's id is looked up by name in the activity's package at run time;
        // getIdentifier returns 0 when no such resource exists.
        int accept = activity.getResources().getIdentifier("unisdk_protocol_accept_btn", "id", activity.getPackageName());
        dialog.findViewById(accept).performClick();
        // Acceptance is read from the UniSDK_protocol_new preferences under the current UIN,
        // printing "(none)" when nothing is stored.
        print("saved acceptance for " + sdk.getPropStr("UIN") + ": " + activity.getSharedPreferences(
                "UniSDK_protocol_new", Activity.MODE_PRIVATE).getString(sdk.getPropStr("UIN"), "(none)"));
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first pre-order search: the view itself is tested first, then each child in index
        // order. The first match is returned, and null means no view of that type.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The game's script calls ntExtendFunc and waits for its answer. */
    static void ask(GamerInterface sdk, String json) throws InterruptedException {
        // Only callbacks on onExtendFuncCall raise answers, so an answer that arrives through
        // another listener still prints "(no answer)".
        int before = answers;
        print("ntExtendFunc " + json);
        sdk.ntExtendFunc(json);
        settle();
        if (answers == before) {
            print("  (no answer)");
        }
    }

    static void settle() throws InterruptedException {
        // Ten rounds of draining the main looper and sleeping 100 ms give background threads about
        // one second of real time to finish and post back. The final idle runs whatever the last
        // sleep let them post.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }
}
