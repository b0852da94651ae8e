package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.localserver.MpayServer;
import com.netease.mpay.oversea.core.ClickThrottle;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.provider.ProviderHub;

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
    private final AtomicReference<String> answer = new AtomicReference<>();
    private final MpayLoginCallback callback = new MpayLoginCallback() {
        public void onUserLogout() {
            answer.set("logout");
        }

        public void onDialogFinish(User user) {
            answer.set("dialog " + (user == null ? null : user.uid));
        }

        public void onLoginSuccess(User user) {
            answer.set("success " + user.uid + " type " + user.loginType);
        }

        public void onFailure(int code, String message) {
            answer.set("failure " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MpayServer(1, 3);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = new MpayOverseaApi(game, "udid-11", new GameConfig("g105na", "google_play", server.host(), GameLanguage.EN, false));
        api.enableRequestSdcardPermission(false);
        ProviderHub hub = new ProviderHub(game, "g105na");
        hub.getDeviceProvider().wipeDeviceInfo();
        hub.getLoginProvider().clearLoginInfo();
        SdkManager.getChannelData().loggedIn.set(false);
        SdkManager.getChannelData().setBindChanged(false);
        ClickThrottle.clearAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        to.onActivityResult(requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(30);
    }

    private static void confirmDialog() throws Exception {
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
        return result.split(" ")[1];
    }

    private static List<TextView> items(RecyclerView list, int id) {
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
        assertEquals(uid, server.lastRequest.get("/api/games/user_center/tab_config").get("user_id"));
        TextView id = center.findViewById(R.id.netease_mpay_oversea__id);
        assertEquals("ID: " + uid, id.getText().toString());
        // the home tab's entries: bind and logout
        RecyclerView entries = center.findViewById(R.id.netease_mpay_oversea__user_center_entry_list);
        List<TextView> titles = items(entries, R.id.netease_mpay_oversea__title);
        assertEquals("Log out", titles.get(1).getText().toString());
        ((View) titles.get(1).getParent()).performClick();
        confirmDialog();
        // the logout is shown to the player before the game hears of it
        confirmDialog();
        assertEquals("logout", answer.get());
        assertTrue(center.isFinishing());
        assertEquals(null, new ProviderHub(game, "g105na").getLoginProvider().getLoginInfo());
    }
}
