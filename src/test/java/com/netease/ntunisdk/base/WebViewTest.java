/*
 * Tests the SDK's web view against a local HTTP server that is started before each test and
 * stopped after it. Opening a page is posted to the main looper; the test then runs the page's
 * script against the JavaScript bridge object the web view registered. Listeners collect native
 * calls from the page as "action data" strings and extend-function messages as JSON. tearDown
 * closes any open view before stopping the server, so each test starts with no view.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.netease.localserver.LocalServer;
import com.netease.localserver.PageScript;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final String PAGE = "http://127.0.0.1:" + LocalServer.PORT + "/web/";

    private SdkBase sdk;
    /**
     * Taken from the dispatcher singleton when the test object is built; the tests read its
     * webView and webViewDialog fields.
     */
    private final WebViewProxy proxy = ConfigurationDispatcher.getInstance().webViewProxy;
    private final List<String> pageCalls = new ArrayList<String>();
    private final List<String> extendCalls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        sdk = (SdkBase) SdkMgr.getInst();
        sdk.setExtendFuncListener(new OnExtendFuncListener() {
            public void onExtendFuncCall(String json) {
                extendCalls.add(json);
            }
        }, 1);
        // Flushed at once so extend messages reach extendCalls directly instead of being held.
        sdk.flushPendingFuncCalls();
        sdk.setWebViewListener(new OnWebViewListener() {
            public void OnWebViewNativeCall(String action, String data) {
                pageCalls.add(action + " " + data);
            }
        }, 1);
    }

    @After
    public void tearDown() {
        sdk.ntCloseWebView();
        ShadowLooper.idleMainLooper();
        LocalServer.stop();
    }

    /** Opens the page in the web view and runs its script there; the web view's shadow. */
    private ShadowWebView openAndRunPage(String url) throws Exception {
        sdk.ntOpenWebView(url);
        ShadowLooper.idleMainLooper();
        ShadowWebView page = shadowOf(proxy.webView);
        // Robolectric's web view runs no scripts, so PageScript.run plays the script for the last
        // loaded URL against the registered bridge object.
        PageScript.run(page.getLastLoadedUrl(), WebViewProxy.JS_BRIDGE_NAME,
                page.getJavascriptInterface(WebViewProxy.JS_BRIDGE_NAME));
        ShadowLooper.idleMainLooper();
        return page;
    }

    @Test
    public void pageCallReachesTheGameAndClosingTellsIt() throws Exception {
        ShadowWebView page = openAndRunPage(PAGE + "events?action=claimReward");
        assertEquals(PAGE + "events?action=claimReward", page.getLastLoadedUrl());
        assertTrue(proxy.webViewDialog.isShowing());
        // The data {"page":"events"} comes from the page script, not from the URL.
        assertEquals("[claimReward {\"page\":\"events\"}]", pageCalls.toString());

        sdk.ntCloseWebView();
        ShadowLooper.idleMainLooper();
        assertFalse(WebViewProxy.showing);
        assertNull(proxy.webView);
        // Closing is expected to send one NtCloseWebView message with result "0" to the extend
        // listener.
        assertEquals("[{\"methodId\":\"NtCloseWebView\",\"result\":\"0\"}]", extendCalls.toString());
    }

    @Test
    public void onlyPagesOfTheOpenedSiteReachTheGame() throws Exception {
        ShadowWebView page = openAndRunPage(PAGE + "events?action=claimReward");
        NativeCallBridge bridge = (NativeCallBridge) page.getJavascriptInterface(WebViewProxy.JS_BRIDGE_NAME);
        // the player follows a link to another site, whose script calls the bridge too
        page.getWebViewClient().onPageStarted(proxy.webView, "http://news.example/story", null);
        // This call comes while a foreign page is loading and must be dropped; the call after the
        // return to PAGE gets through with its own data "{}".
        bridge.nativeCall("claimReward", "{}");
        page.getWebViewClient().onPageStarted(proxy.webView, PAGE + "events?action=claimReward", null);
        bridge.nativeCall("claimReward", "{}");
        ShadowLooper.idleMainLooper();
        assertEquals("[claimReward {\"page\":\"events\"}, claimReward {}]", pageCalls.toString());
    }

    @Test
    public void closeFromThePageClosesTheViewAndASecondOpenWaitsForIt() throws Exception {
        // The page's close action shuts the view itself, which produces exactly one extend
        // message.
        openAndRunPage(PAGE + "notice?action=close");
        assertFalse(WebViewProxy.showing);
        assertEquals(1, extendCalls.size());

        // Two opens before the looper drains: the view must show "a", so the second open does not
        // replace the first.
        sdk.ntOpenWebView(PAGE + "a");
        sdk.ntOpenWebView(PAGE + "b");
        ShadowLooper.idleMainLooper();
        assertEquals(PAGE + "a", shadowOf(proxy.webView).getLastLoadedUrl());
    }
}
