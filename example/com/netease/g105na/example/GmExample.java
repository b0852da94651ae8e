package com.netease.g105na.example;

import static com.netease.g105na.example.GameExample.print;
import static com.netease.g105na.example.GameExample.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.localserver.LocalServer;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.view.ExpandItemView;
import com.netease.unisdk.gmbridgelib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The gm job: the customer-service page, its JS bridge, the float menu with red dots and the image
 * upload, as the game's scripts and the player drive them.
 */
class GmExample {
    /**
     * The role id is used both for ntSetRoleId and for the token request, so both name the same
     * role.
     */
    private static final String HOST = "http://127.0.0.1:" + LocalServer.PORT;
    private static final String ROLE = "role-1001";

    /** The game's answer to genToken: a GM token from its server for the current role. */
    static void answerToken(GamerInterface sdk) {
        try {
            // A synchronous HTTP request on whatever thread delivered the genToken callback. On
            // failure the error is only printed, and the SDK gets no ntSetGenTokenResponse.
            String token = get(HOST + "/gm/token?role=" + ROLE);
            sdk.ntExtendFunc(new JSONObject().put("methodId", "ntSetGenTokenResponse").put("response", token).toString());
        } catch (Exception e) {
            print("token request failed: " + e);
        }
    }

    static void run(Activity game, GamerInterface sdk) throws Exception {
        // The role is set before the page is opened.
        sdk.ntExtendFunc("{\"methodId\":\"ntSetRoleId\",\"roleId\":\"" + ROLE + "\"}");
        sdk.ntExtendFunc("{\"methodId\":\"ntOpenGMPage\",\"refer\":\"\"}");
        settle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The shadow WebView neither fetches nor runs pages, so the page's HTML is read directly
        // over HTTP and its links are replayed by hand below.
        String url = intent.getStringExtra(GMWebviewActivity.GM_WEBVIEW_URL);
        print("GM page opened: " + intent.getComponent().getShortClassName() + " " + url);
        String html = get(url);
        // Prints the first h1 and the p right after it; without that pattern the whole HTML is
        // printed.
        Matcher title = Pattern.compile("<h1>(.*?)</h1><p>(.*?)</p>").matcher(html);
        print("page shows: " + (title.find() ? title.group(1) + ", " + title.group(2) : html));

        ActivityController<GMWebviewActivity> page = Robolectric.buildActivity(GMWebviewActivity.class, intent).setup();
        WebView web = (WebView) page.get().findViewById(R.id.web);
        Matcher links = Pattern.compile("href=\"(gmbridge://[^\"]+)\"").matcher(html);
        String upload = null;
        while (links.find()) {
            String link = links.group(1).replace("&amp;", "&");
            if (link.contains("csa/upload/image")) {
                upload = link;
                continue;
            }
            print("page calls " + link);
            // A navigation reaching shouldOverrideUrlLoading is how a tapped link enters the
            // bridge, so handing it the link stands in for the tap.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            settle();
            // For /csa/ links the bridge answers by evaluating JavaScript in the page, so the last
            // evaluated script is its reply.
            if (link.contains("/csa/")) {
                print("  page got: " + shadowOf(web).getLastEvaluatedJavascript());
            }
        }
        sdk.ntExtendFunc("{\"methodId\":\"gmbridge_call_js\",\"params\":\"hello from the game\"}");
        settle();
        print("gmbridge_call_js, page got: " + shadowOf(web).getLastEvaluatedJavascript());

        print("page calls " + upload);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, upload);
        // The upload link opens a chooser dialog; item 0 is clicked, and that starts a pick
        // activity for result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        File picture = picture(game);
        print("the player picks " + picture.getName() + " (" + picture.length() + " bytes) from " + pick.getAction());
        shadowOf(page.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Printed before and after settle to show the page's immediate reply and the one after
        // background work finishes.
        print("  page got: " + shadowOf(web).getLastEvaluatedJavascript());
        settle();
        print("  page got: " + shadowOf(web).getLastEvaluatedJavascript());

        page.get().findViewById(R.id.t_close).performClick();
        // Gives the close 200 ms of looper time before finishing is checked. The controller then
        // completes the page's lifecycle.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        print("the player closes the page: finishing=" + page.get().isFinishing());
        page.pause().stop().destroy();

        sdk.ntExtendFunc("{\"methodId\":\"ntSetFloatBtnVisible\",\"visible\":true}");
        settle();
        View button = game.findViewById(R.id.icon_iv);
        View red = game.findViewById(R.id.icon_red_iv);
        print("float button visible=" + (button.getVisibility() == View.VISIBLE) + " red=" + (red.getVisibility() == View.VISIBLE));
        // The message field is itself a JSON string, escaped inside the outer JSON, carrying one
        // message for menu_id "2".
        sdk.ntExtendFunc("{\"methodId\":\"ntReceiveMessage\",\"message\":\"{\\\"msgs\\\":[{\\\"menu_id\\\":\\\"2\\\"}]}\"}");
        settle();
        print("message for menu 2: red=" + (red.getVisibility() == View.VISIBLE));
        button.performClick();
        settle();
        // The menu list is the second child of the float button's grandparent in this layout.
        ViewGroup menus = (ViewGroup) ((ViewGroup) button.getParent().getParent()).getChildAt(1);
        ExpandItemView tapped = null;
        // Steps by two because, in this layout, the menu items sit at even indexes of the
        // container.
        for (int i = 0; i < menus.getChildCount(); i += 2) {
            ExpandItemView item = (ExpandItemView) menus.getChildAt(i);
            // An item's red dot is the second child of its first child.
            boolean itemRed = ((ViewGroup) item.getChildAt(0)).getChildAt(1).getVisibility() == View.VISIBLE;
            print("  menu " + ((TextView) item.getChildAt(1)).getText() + " red=" + itemRed);
            // If several items are red the last one is tapped; if none is, tapped stays null.
            tapped = itemRed ? item : tapped;
        }
        tapped.performClick();
        settle();
        print("the player taps the red menu: " + shadowOf(game).getNextStartedActivity().getStringExtra(
                GMWebviewActivity.GM_WEBVIEW_URL) + ", float button red=" + (red.getVisibility() == View.VISIBLE));
    }

    // A photo-sized picture of gradients, larger than the page's 2 MiB limit as PNG
    private static File picture(Activity game) throws Exception {
        // Each pixel is opaque, with red rising with x, green with y and blue the low byte of x
        // XOR y. At x=800, y=600: red 800*255/1600=127, green 600*255/1200=127, blue
        // (0x320^0x258)&0xff=0x78, giving 0xff7f7f78. The XOR pattern keeps PNG compression from
        // shrinking the file.
        int w = 1600, h = 1200;
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w, y = i / w;
            pixels[i] = 0xff000000 | ((x * 255 / w) << 16) | ((y * 255 / h) << 8) | ((x ^ y) & 0xff);
        }
        File file = new File(game.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String get(String url) throws Exception {
        // Reads the whole body as UTF-8; any I/O error or HTTP failure propagates to the caller.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
