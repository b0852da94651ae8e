package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.localserver.LocalServer;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.imgupload.ImgManager;
import com.netease.unisdk.gmbridge5.view.ExpandItemView;
import com.netease.unisdk.gmbridgelib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkgmbridgeTest {
    /**
     * Base URL of the local server that serves tokens, GM pages and uploads.
     */
    private static final String HOST = "http://127.0.0.1:" + LocalServer.PORT;
    private Activity activity;
    private SdkBase sdk;
    /** What the bridge sent to the game; genToken is answered with a token from the local server. */
    private final List<String> toGame = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        sdk = (SdkBase) SdkMgr.getInst();
        sdk.setExtendFuncListener(new OnExtendFuncListener() {
            public void onExtendFuncCall(String json) {
                toGame.add(json);
                // Matching the quoted name means only a genToken call triggers the fetch; the
                // token is handed back from inside the callback, before control returns to the
                // SDK.
                if (json.contains("\"genToken\"")) {
                    try {
                        String token = get(HOST + "/gm/token?role=r7");
                        sdk.ntExtendFunc(new JSONObject().put("methodId", "ntSetGenTokenResponse")
                                .put("response", token).toString());
                    } catch (Exception e) {
                        // Wrapped so that a failed fetch fails the test instead of being lost
                        // inside the listener.
                        throw new RuntimeException(e);
                    }
                }
            }
        }, 1);
        sdk.ntInit(new OnFinishInitListener() {
            public void finishInit(int code) {
            }
        });
        sdk.handleOnResume();
        // Every test starts with role r7 set, the role the token fetch in the listener asks for.
        gm("{\"methodId\":\"ntSetRoleId\",\"roleId\":\"r7\"}");
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /**
     * Sends one extend call to the SDK, then runs whatever it posted to the main looper.
     */
    private void gm(String json) {
        sdk.ntExtendFunc(json);
        ShadowLooper.idleMainLooper();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // For status 400 and above the body is read from the error stream, since getInputStream
        // throws there; either way the body is decoded as UTF-8.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Checks once, then up to 500 rounds 20 ms apart, about 10 seconds, idling the main looper
     * each round.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 500 && !ok; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            ok = done.call();
        }
        assertTrue("timed out", ok);
    }

    private Intent nextPage() throws Exception {
        final Intent[] started = new Intent[1];
        // Each poll takes one started activity off the shadow's queue, and the assignment inside
        // the lambda keeps the one found.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private WebView web(GMWebviewActivity page) {
        return (WebView) page.findViewById(R.id.web);
    }

    private static boolean bridge(WebView web, String url) {
        // Calls the page's WebViewClient as a WebView would for a navigation; true means the
        // bridge took the URL instead of loading it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private ActivityController<GMWebviewActivity> open(String url) {
        Intent intent = new Intent(activity, GMWebviewActivity.class).putExtra(GMWebviewActivity.GM_WEBVIEW_URL, url);
        // setup() runs create, start and resume with the URL passed in the GM_WEBVIEW_URL extra.
        return Robolectric.buildActivity(GMWebviewActivity.class, intent).setup();
    }

    @Test
    public void openGmPageAsksTheGameForATokenThenOpensTheIndexPageItNames() throws Exception {
        // An empty refer opens the index page; with no cached token, the SDK first sends genToken
        // to the game, and the listener answers it at once.
        gm("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"\"}");
        Intent page = nextPage();

        assertEquals(1, tokenRequests());
        assertEquals(GMWebviewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra(GMWebviewActivity.GM_WEBVIEW_URL);
        // The index URL carries the token as a query parameter, and fetching it shows the page
        // belongs to role r7.
        assertTrue(url, url.startsWith(HOST + "/gm/index?token="));
        assertTrue(get(url).contains("Role r7"));

        // the token is cached for the role: a menu page opens at once, with the token appended
        gm("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"/gm/page?menu=3\"}");
        url = nextPage().getStringExtra(GMWebviewActivity.GM_WEBVIEW_URL);
        assertTrue(url, url.startsWith(HOST + "/gm/page?menu=3&token="));
        // The count stays at 1: the second page reused the cached token without another genToken.
        assertEquals(1, tokenRequests());
    }

    @Test
    public void thePageBridgeAnswersInfoAndExtendAndTheGameReachesThePage() throws Exception {
        // A sticky broadcast with level 30 of scale 60, which the info reply reports as 30 * 100 /
        // 60 = 50.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 60).putExtra(BatteryManager.EXTRA_STATUS, 2);
        activity.sendStickyBroadcast(battery);
        GMWebviewActivity page = open(HOST + "/gm/index").get();
        ShadowLooper.idleMainLooper();
        WebView web = web(page);

        // The callback name comes from the query, and the reply is evaluated as
        // javascript:gm_on_info('<json>').
        assertTrue(bridge(web, "gmbridge://csa/info?callback=gm_on_info"));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:gm_on_info('{"));
        // Strips the prefix and the closing "')", two characters, to leave the JSON.
        JSONObject info = new JSONObject(js.substring("javascript:gm_on_info('".length(), js.length() - 2));
        assertEquals(50, info.getInt("batteryLevel"));
        assertEquals(activity.getPackageName(), info.getString("packageName"));

        // extend/<name> reaches the game with methodId "gm" + name; a JSON params value is merged
        // in as fields.
        assertTrue(bridge(web, "gmbridge://extend/pageOpened?params=" + URLEncoder.encode("{\"menu\":\"2\"}", "UTF-8")));
        assertEquals(new JSONObject().put("menu", "2").put("methodId", "gmpageOpened").toString(),
                toGame.get(toGame.size() - 1));
        // A params value that is not JSON, and any other query parameter, become string fields.
        assertTrue(bridge(web, "gmbridge://extend/rate?params=five&stars=5"));
        assertEquals("{\"methodId\":\"gmrate\",\"params\":\"five\",\"stars\":\"5\"}", toGame.get(toGame.size() - 1));
        // With no query, the game gets only the methodId.
        assertTrue(bridge(web, "gmbridge://extend/closed"));
        assertEquals("{\"methodId\":\"gmclosed\"}", toGame.get(toGame.size() - 1));

        // A gmbridge_call_js from the game is evaluated in the page as
        // gmsdk.gmbridge_call_js('<params>').
        gm("{\"methodId\":\"gmbridge_call_js\",\"params\":\"hello\"}");
        assertEquals("javascript:gmsdk.gmbridge_call_js('hello')", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void floatButtonShowsRedDotsAndItsMenuOpensThePageAndClearsTheDot() throws Exception {
        // The float button is added to the game activity; its red dot stays hidden until a message
        // arrives.
        gm("{\"methodId\":\"ntSetFloatBtnVisible\",\"visible\":true}");
        View button = activity.findViewById(R.id.icon_iv);
        View red = activity.findViewById(R.id.icon_red_iv);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, red.getVisibility());

        // The message is a JSON string inside JSON, so it is escaped twice; its one entry for
        // menu_id 2 turns the red dot on.
        gm("{\"methodId\":\"ntReceiveMessage\",\"message\":\"{\\\"msgs\\\":[{\\\"menu_id\\\":\\\"2\\\"}]}\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, red.getVisibility());

        button.performClick();
        // The float view is the button's grandparent, and opening the menu adds the menu group as
        // its second child.
        final ViewGroup floatView = (ViewGroup) button.getParent().getParent();
        waitFor(() -> floatView.getChildCount() == 2);
        ViewGroup menus = (ViewGroup) floatView.getChildAt(1);
        // Gifts, Messages, Forum and Close, with lines between them
        assertEquals(7, menus.getChildCount());
        // Items sit at even indexes with separator lines at odd ones, so index 2 is Messages, the
        // item that owns menu 2's dot.
        ExpandItemView messages = (ExpandItemView) menus.getChildAt(2);
        assertEquals(View.GONE, redOf((ExpandItemView) menus.getChildAt(0)).getVisibility());
        assertEquals(View.VISIBLE, redOf(messages).getVisibility());

        // Opening menu 2 appends the token to its page URL, clears the button's dot and removes
        // the menu group, leaving one child.
        messages.performClick();
        String url = nextPage().getStringExtra(GMWebviewActivity.GM_WEBVIEW_URL);
        assertTrue(url, url.startsWith(HOST + "/gm/page?menu=2&token="));
        assertEquals(View.GONE, red.getVisibility());
        assertEquals(1, floatView.getChildCount());

        gm("{\"methodId\":\"ntSetFloatBtnVisible\",\"visible\":false}");
        assertEquals(View.GONE, floatView.getVisibility());
    }

    private int tokenRequests() {
        // Counts exact-string genToken messages, so a message with other fields would not be
        // counted.
        return Collections.frequency(toGame, "{\"methodId\":\"genToken\"}");
    }

    private static View redOf(ExpandItemView item) {
        // The red dot is the second child of the item's first child group.
        return ((ViewGroup) item.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void pickedImageIsShrunkUploadedAndItsFileIdGoesToThePage() throws Exception {
        // Fetches a real token so that the upload URL carries one the server accepts.
        String token = new JSONObject(get(HOST + "/gm/token?role=r7")).getString("token");
        GMWebviewActivity page = open(HOST + "/gm/index?token=" + token).get();
        WebView web = web(page);
        String upload = HOST + "/gm/upload?token=" + token;
        // maxSize caps the uploaded file at 60000 bytes; the upload URL is URL-encoded into the
        // query.
        assertTrue(bridge(web, "gmbridge://csa/upload/image?callback=gm_on_upload&maxSize=60000&url="
                + URLEncoder.encode(upload, "UTF-8")));

        // The bridge first shows a chooser dialog, and its item 0 starts an ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 600 by 400 noise PNG, whose file length is checked at the end to exceed the 60000-byte
        // limit.
        File picture = noisePicture(page, 600, 400);
        // Hands the picked file's URI back to the page as a gallery app would.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The page is told 'uploading' at once; the test then waits until a different call
        // replaces it.
        assertEquals("javascript:gm_on_upload('uploading')", shadowOf(web).getLastEvaluatedJavascript());

        waitFor(() -> !shadowOf(web).getLastEvaluatedJavascript().contains("uploading"));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // On success, the callback receives the server's file id: "img-" plus 16 hex digits.
        assertTrue(js, js.matches("javascript:gm_on_upload\\('img-[0-9a-f]{16}'\\)"));
        String got = LocalServer.requests().get(LocalServer.requests().size() - 1);
        // The last recorded request is the upload, and its JSON body reports the size received,
        // which must be at most maxSize.
        int size = new JSONObject(got.substring(got.indexOf('{'))).getInt("size");
        assertTrue(size + " of " + picture.length(), size <= 60000 && picture.length() > 60000);
    }

    @Test
    public void uploadRejectedByTheServerAnswersCancel() throws Exception {
        GMWebviewActivity page = open(HOST + "/gm/index").get();
        WebView web = web(page);
        // The server rejects the forged token, so the page's callback gets 'cancel'.
        bridge(web, "gmbridge://csa/upload/image?callback=cb&url=" + URLEncoder.encode(HOST
                + "/gm/upload?token=forged", "UTF-8"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(noisePicture(page, 40, 30))));
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().equals("javascript:cb('cancel')"));
    }

    @Test
    public void shrinkKeepsAnImageWithinTheLimit() throws Exception {
        File picture = noisePicture(activity, 1200, 900);
        // The returned path names a copy of the 1200 by 900 noise picture that fits within 50000
        // bytes.
        String small = ImgManager.createSuitableImgFile(activity, picture.getAbsolutePath(), 50000);
        assertTrue(new File(small).length() <= 50000);
    }

    @Test
    public void closingThePageTellsTheGame() throws Exception {
        ActivityController<GMWebviewActivity> page = open(HOST + "/gm/index");
        // The close button evaluates gmbridge_close('') at once; the finish comes later, hence the
        // 200 ms idle.
        page.get().findViewById(R.id.t_close).performClick();
        assertEquals("javascript:gmbridge_close('')", shadowOf(web(page.get())).getLastEvaluatedJavascript());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(page.get().isFinishing());
        // Once the lifecycle has run out, the last message to the game must be onWebClose and
        // getInstance must return null.
        page.pause().stop().destroy();
        assertEquals("{\"methodId\":\"onWebClose\"}", toGame.get(toGame.size() - 1));
        assertEquals(null, GMWebviewActivity.getInstance());
    }

    // A PNG of random pixels, which no encoder can make small
    private static File noisePicture(Activity activity, int w, int h) throws Exception {
        // Seeded from the size, so each size always gets the same pixels; the file name uses only
        // the width, so two sizes with the same width share one file.
        Random random = new Random(w * 31 + h);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced opaque, and each RGB value is random below 0xffffff.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        File file = new File(activity.getCacheDir(), "picture_" + w + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and Android ignores the quality argument for it.
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
