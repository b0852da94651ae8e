package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.localserver.MpayServer;
import com.netease.mpay.oversea.account.model.AccountInfo;
import com.netease.mpay.oversea.common.ApiResult;
import com.netease.mpay.oversea.core.ClickThrottle;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.init.InitChecker;
import com.netease.mpay.oversea.login.LoginMode;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.task.LoginCallbackAdapter;
import com.netease.mpay.oversea.login.task.LoginTask;
import com.netease.mpay.oversea.payweb.PayCreateTask;
import com.netease.mpay.oversea.payweb.request.CreateOrderResponse;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;
import com.netease.mpay.oversea.provider.model.LoginChannel;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.refresh.RefreshManager;
import com.netease.mpay.oversea.resource.ResourceHelper;
import com.netease.mpay.oversea.task.FeedbackTask;
import com.netease.mpay.oversea.task.RoleInfoUploadTask;
import com.netease.mpay.oversea.task.api.RoleUploadResponse;
import com.netease.mpay.oversea.ui.callback.LoginResultCallback;
import com.netease.mpay.oversea.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The login SDK's jobs as MpayOverseaApi runs them (setup, device and config, guest login,
 * refresh, payment, feedback, role upload, throttle), against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayCoreTest {
    private MpayServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new MpayServer(1, 3);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // what new MpayOverseaApi(activity, udid, config) does
        ResourceHelper.getInstance().init(activity, null);
        SdkManager.getInstance().init(activity, "udid-7", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        SdkManager.getInstance().setRequestSdcardPermission(false);
        ProviderHub hub = new ProviderHub(activity, "g105na");
        hub.getDeviceProvider().wipeDeviceInfo();
        hub.getLoginProvider().clearLoginInfo();
        ClickThrottle.clearAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private LoginInfo guestLogin() throws Exception {
        final AtomicReference<String> done = new AtomicReference<>();
        new LoginTask(activity, "g105na", LoginRequest.create(LoginChannel.GUEST, null, null, null, true, LoginMode.LOGIN, null),
                true, new LoginResultCallback() {
            public void onSuccess(String uid, AccountInfo account, boolean isPromote) {
                done.set("ok " + account.uid);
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
        assertTrue(await(done).startsWith("ok "));
        return new ProviderHub(activity, "g105na").getLoginProvider().getCurrentLogin();
    }

    @Test
    public void setupTakesTheGameSettings() {
        assertEquals(server.host(), SdkManager.getSettings().host);
        assertEquals("google_play", SdkManager.getInstance().getAppChannel());
        SdkManager.getInstance().setLanguage(GameLanguage.JA);
        assertEquals(GameLanguage.JA, SdkManager.getInstance().getLanguage());
        SdkManager.getInstance().updateConfig(activity, new GameConfig("g105na", "google_play", "http://127.0.0.1:9", GameLanguage.KO, false));
        assertEquals("http://127.0.0.1:9", SdkManager.getSettings().host);
        assertEquals(GameLanguage.KO, SdkManager.getInstance().getLanguage());
    }

    @Test
    public void initLoadsServerConfigAndRegistersTheDeviceOnTheMainThread() throws Exception {
        final AtomicReference<Thread> delivered = new AtomicReference<>();
        new InitChecker().check(activity, new SdkManager.ResultCallback() {
            public void onResult(int code, String message) {
            }
        }, new Runnable() {
            public void run() {
                delivered.set(Thread.currentThread());
            }
        });
        assertSame(Looper.getMainLooper().getThread(), await(delivered));
        assertTrue(SdkManager.getChannelData().isChannelEnabled(LoginChannel.GUEST));
        assertFalse(SdkManager.getChannelData().isChannelEnabled(LoginChannel.FACEBOOK));
        assertEquals("Bind your g105na account", SdkManager.getChannelData().getLoginState().bindUserDescription);
        KeyValueRecord device = new ProviderHub(activity, "g105na").getDeviceProvider().getRecord();
        assertTrue(device.name.startsWith("dev-"));
        assertEquals("udid-7", server.lastRequest.get("/api/devices/init").get("uuid"));
    }

    @Test
    public void initFailureReportsTheServerError() throws Exception {
        server.stop();
        final AtomicReference<Integer> code = new AtomicReference<>();
        new InitChecker().check(activity, new SdkManager.ResultCallback() {
            public void onResult(int c, String message) {
                code.set(c);
            }
        }, null);
        assertEquals(ApiResult.NETWORK_ERROR, (int) await(code));
    }

    @Test
    public void guestLoginIsStoredAsTheCurrentLogin() throws Exception {
        LoginInfo info = guestLogin();
        assertTrue(info.isValid());
        assertEquals(LoginChannel.GUEST, info.loginType);
        assertEquals(LoginChannel.GUEST, new ProviderHub(activity, "g105na").getLoginProvider().getLastLoginChannel());
        new ProviderHub(activity, "g105na").getLoginProvider().clearLoginInfo();
        assertNull(new ProviderHub(activity, "g105na").getLoginProvider().getCurrentLogin());
        assertEquals(LoginChannel.GUEST, new ProviderHub(activity, "g105na").getLoginProvider().getLastLoginChannel());
    }

    private String refresh() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        new RefreshManager(activity).refresh(new RefreshCallback() {
            public void onSuccess(User user) {
                result.set("success " + user.uid + " " + user.loginType + " " + user.deviceId);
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
        LoginInfo before = guestLogin();
        String device = new ProviderHub(activity, "g105na").getDeviceProvider().getRecord().name;
        assertEquals("success " + before.uid + " 1 " + device, refresh());
        LoginInfo after = new ProviderHub(activity, "g105na").getLoginProvider().getCurrentLogin();
        assertEquals(before.uid, after.uid);
        assertFalse(before.token.equals(after.token));

        // the old session is gone on the server
        new ProviderHub(activity, "g105na").getLoginProvider().saveLoginInfo(before);
        assertEquals("logout", refresh());

        server.stop();
        assertEquals("failure", refresh());
    }

    @Test
    public void payCreatesAnOrderAndOpensThePaymentPage() throws Exception {
        LoginInfo login = guestLogin();
        String device = new ProviderHub(activity, "g105na").getDeviceProvider().getRecord().name;
        final AtomicReference<Integer> finished = new AtomicReference<>();
        final PaymentCallback callback = new PaymentCallback() {
            public void onPaymentFinish(int code) {
                finished.set(code);
            }
        };
        PaymentRequest req = new PaymentRequest("order-9", "gem_100", "100 gems", 1.99f, "USD", "s1", "r1", null);
        new PayCreateTask(activity, "g105na", device, login, 0, req.currency, req.orderId, req.productId, req.productName, 1,
                req.price, req.extra, new LoginCallbackAdapter<CreateOrderResponse>(activity, "g105na", LoginMode.PAYMENT) {
            public void onSuccess(CreateOrderResponse response) {
                ActivityLauncher.startPayment(activity, response.redirectUrl, callback);
            }

            public void onSuccess(String uid, AccountInfo account) {
                callback.onPaymentFinish(2004);
            }

            public void onLogout(ApiResult result) {
                callback.onPaymentFinish(2004);
            }

            public void onFailure(int code, ApiResult result) {
                callback.onPaymentFinish(2001);
            }

            public void onRoleError(ApiResult result) {
                callback.onPaymentFinish(2004);
            }
        }).execute();
        Intent intent = null;
        for (int i = 0; i < 1000 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(23, intent.getIntExtra("launch_type", -1));
        assertFalse(LoadingDialog.getInstance().isShowing());
        assertEquals("gem_100", server.lastRequest.get("/api/orders/universal/create").get("goods_id"));
        assertEquals("order-9", server.lastRequest.get("/api/orders/universal/create").get("game_order_id"));

        MpayActivity page = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.netease_mpay_oversea__webview));
        assertTrue(web.getLastLoadedUrl().startsWith(server.host() + "/pay/ord-"));
        page.onBackPressed();
        assertEquals(2003, (int) finished.get());
        assertTrue(page.isFinishing());
    }

    @Test
    public void uploadEmailSendsFeedbackOfTheLoggedInUser() throws Exception {
        assertEquals(MpayFeedbackResult.ERR_REQUIRE_LOGIN, FeedbackTask.uploadEmail(activity, "g105na", "a@b.c", "hi").code);
        LoginInfo login = guestLogin();
        assertEquals(MpayFeedbackResult.SUCCESS, FeedbackTask.uploadEmail(activity, "g105na", "a@b.c", "hi").code);
        assertEquals(login.uid, server.lastRequest.get("/api/feedback").get("user_id"));
        assertTrue(server.lastRequest.get("/api/feedback").get("content").contains("a@b.c"));
        assertEquals(MpayFeedbackResult.ERR_INVALID_PARAMS, FeedbackTask.uploadEmail(activity, "g105na", "", "hi").code);
    }

    @Test
    public void feedbackMapsServerAndNetworkErrors() throws Exception {
        LoginInfo login = guestLogin();
        guestLogin(); // a new session: the stored one is the new one
        LoginInfo stale = new LoginInfo.Builder(login.uid, "stale", login.accountKey, login.account, login.loginType,
                null, login.bindTypes).build();
        new ProviderHub(activity, "g105na").getLoginProvider().saveLoginInfo(stale);
        assertEquals(MpayFeedbackResult.ERR_LOGIN_FAILED, FeedbackTask.uploadEmail(activity, "g105na", "a@b.c", "hi").code);
        server.stop();
        assertEquals(MpayFeedbackResult.ERR_NETWORK, FeedbackTask.uploadEmail(activity, "g105na", "a@b.c", "hi").code);
    }

    @Test
    public void roleInfoIsUploadedForTheLoggedInUser() throws Exception {
        LoginInfo login = guestLogin();
        final AtomicReference<RoleUploadResponse> uploaded = new AtomicReference<>();
        new RoleInfoUploadTask(activity, "g105na", login, "r1", "{\"level\":\"12\"}", new RoleInfoUploadTask.UploadCallback() {
            public void onSuccess(RoleUploadResponse data, String message) {
                uploaded.set(data);
            }

            public void onFailure(int code, String message, String details) {
            }
        });
        RoleUploadResponse response = await(uploaded);
        assertEquals("12", response.params.get("level"));
        assertEquals("r1", response.params.get("role_id"));
        assertEquals(login.uid, response.params.get("user_id"));
    }

    @Test
    public void roleInfoWithoutRoleIdFailsWithoutARequest() throws Exception {
        LoginInfo login = guestLogin();
        final AtomicReference<String> failed = new AtomicReference<>();
        new RoleInfoUploadTask(activity, "g105na", login, "", "{}", new RoleInfoUploadTask.UploadCallback() {
            public void onSuccess(RoleUploadResponse data, String message) {
            }

            public void onFailure(int code, String message, String details) {
                failed.set(message);
            }
        });
        assertEquals("Role id is empty.", await(failed));
        assertNull(server.lastRequest.get("/api/users/role"));
    }

    private boolean enter() {
        return ClickThrottle.isCallerThrottled();
    }

    private boolean other() {
        return ClickThrottle.isCallerThrottled();
    }

    @Test
    public void throttleRefusesASecondCallOfTheSameMethodWithinTwoSeconds() {
        assertFalse(enter());
        assertTrue(enter());
        assertFalse(other());
        SystemClock.sleep(2000);
        assertFalse(enter());
    }
}
