/*
 * Drives the agreement dialog against a LocalServer started before and stopped after each test,
 * with the player's UIN set to player-7. Every type passed to the OnProtocolFinishListener is
 * collected in finished. show() points COMPACT_URL at a server file, calls
 * ntShowCompactView(false) and polls until a new dialog is showing or the game has been called
 * back. The tests then find views by resource name and check what an accepted agreement leaves
 * behind.
 */
package com.netease.ntunisdk.base.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.localserver.LocalServer;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnProtocolFinishListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.protocol.view.ProtocolContentView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProtocolDialogTest {
    private static final String URL = "http://127.0.0.1:" + LocalServer.PORT + "/protocol/";

    private Activity activity;
    private GamerInterface sdk;
    /**
     * show() compares this list's size before and after the call to tell a callback apart from a
     * shown dialog.
     */
    private final List<Integer> finished = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        sdk = SdkMgr.getInst();
        sdk.setPropStr("UIN", "player-7");
        sdk.setOnProtocolFinishListener(new OnProtocolFinishListener() {
            public void onProtocolFinish(int type) {
                finished.add(type);
            }
        }, 1);
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /** Shows the agreement at the url and waits (at most 5 s) for the dialog or for the game to be told. */
    private Dialog show(String url) throws InterruptedException {
        sdk.setPropStr("COMPACT_URL", url);
        // The dialog from an earlier show() is remembered so that it is not taken for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        int told = finished.size();
        sdk.ntShowCompactView(false);
        // 50 rounds of 100 ms give the 5 s limit. Each round runs the work posted to the main
        // looper, because the test thread sleeps while that work waits.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != before && latest.isShowing()) {
                return latest;
            }
            // The game was told without any dialog, which is what the caller asserts for an
            // agreement already accepted.
            if (finished.size() > told) {
                return null;
            }
        }
        throw new AssertionError("neither a dialog nor a callback");
    }

    private View find(Dialog dialog, String name) {
        // Ids are looked up by name in the app's package at run time, so the test needs no
        // generated R class.
        return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String shownText(Dialog dialog) {
        return ((ProtocolContentView) find(dialog, "unisdk_protocol_tv")).getLayout().getText().toString();
    }

    @Test
    public void acceptedAgreementIsSavedForThePlayerAndShownAgainOnlyForANewVersion() throws Exception {
        Dialog dialog = show(URL + "terms.json?version=1");
        assertNotNull(dialog);
        assertEquals("Terms of Service", ((TextView) find(dialog, "unisdk_protocol_title_tv")).getText().toString());
        assertTrue(shownText(dialog), shownText(dialog).startsWith("Terms of Service, version 1"));

        Button accept = (Button) find(dialog, "unisdk_protocol_accept_btn");
        assertEquals("I agree", accept.getText().toString());
        accept.performClick();
        assertEquals(1, (int) finished.get(0));
        // Accepting stores a value under the player's UIN in the UniSDK_protocol_new preferences.
        assertEquals("7-1", activity.getSharedPreferences("UniSDK_protocol_new", Context.MODE_PRIVATE)
                .getString("player-7", null));

        // The same version again opens no dialog, and the listener's second call carries type 0.
        assertNull(show(URL + "terms.json?version=1"));
        assertEquals(0, (int) finished.get(1));

        // A higher version brings the dialog back with that version's text.
        dialog = show(URL + "terms.json?version=2");
        assertNotNull(dialog);
        assertTrue(shownText(dialog).startsWith("Terms of Service, version 2"));
    }

    @Test
    public void anotherAgreementIsAskedForItselfAndItsEmptyServerTextShowsTheBundledOne() throws Exception {
        ((Button) find(show(URL + "terms.json?version=1"), "unisdk_protocol_accept_btn")).performClick();
        Dialog dialog = show(URL + "blank.json");
        assertNotNull(dialog);
        assertTrue(shownText(dialog), shownText(dialog).startsWith("User Agreement"));
        assertEquals(1, finished.size());
    }
}
