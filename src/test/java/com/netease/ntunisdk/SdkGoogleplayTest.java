/*
 * Exercises the SDK's Google Play payment flow against a local HTTP order server (LocalServer) and
 * an in-memory store (IabHelper): order creation, the purchase screen, verification, consumption,
 * restore and SKU queries. setUp starts and clears the server, resets the store and lists one SKU
 * for the product id gem60. It then inits the SDK with an order listener that records checked and
 * consumed orders. Results arrive asynchronously, so tests poll with waitFor, which idles the main
 * looper between sleeps, and use serverGot to see which paths the server was sent.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.localserver.LocalServer;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnQuerySkuDetailsListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.util.IabHelper;
import com.netease.ntunisdk.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkGoogleplayTest {
    /**
     * The store SKU that product gem60 is mapped to under the google_play channel in setUp.
     */
    private static final String SKU = "com.g105na.gem60";
    /**
     * Request code these tests pass back with every purchase result.
     */
    private static final int RC_PURCHASE = 21123;

    private Activity activity;
    private GamerInterface sdk;
    /**
     * Synchronized lists, since waitFor reads them on the test thread while listener callbacks may
     * arrive on other threads.
     */
    private final List<OrderInfo> checked = Collections.synchronizedList(new ArrayList<OrderInfo>());
    private final List<OrderInfo> consumed = Collections.synchronizedList(new ArrayList<OrderInfo>());

    @Before
    public void setUp() throws Exception {
        // Start then clear, so requests recorded by an earlier test cannot satisfy serverGot.
        LocalServer.start();
        LocalServer.clear();
        IabHelper.clear();
        // The price string "$0.99" given here is what the SKU-detail queries later read back for
        // this SKU.
        IabHelper.addSkuDetails(new SkuDetails("inapp", SKU, "$0.99", "990000", "USD", "60 gems", "A pouch"));
        OrderInfo.ProductInfo gems = new OrderInfo.ProductInfo();
        gems.productName = "60 gems";
        gems.sdkPids.put("google_play", SKU);
        // Registers gem60 in the shared product list, so new OrderInfo("gem60") resolves to the
        // store SKU through sdkPids["google_play"].
        OrderInfo.getProductList().put("gem60", gems);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        sdk = SdkMgr.getInst();
        // Every test has a role id; UIN is set only where a logged-in player is needed, which lets
        // one test see order creation refused.
        sdk.setPropStr("USERINFO_UID", "role-1");
        sdk.setOrderListener(new OnOrderCheckListener() {
            public void orderCheckDone(OrderInfo order) {
                checked.add(order);
            }

            public void orderConsumeDone(OrderInfo order) {
                consumed.add(order);
            }

            public void resetPayState(String productId) {
            }
        }, 1);
        sdk.ntInit(new OnFinishInitListener() {
            public void finishInit(int code) {
            }
        });
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /**
     * Polls up to 200 times at 50 ms intervals, about 10 seconds, idling the main looper each
     * round so posted callbacks run; a final check fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Matches the request line "POST <path> " with its trailing space, so /createorder matches
     * neither /gas3/createorder nor a longer path that begins with /createorder.
     */
    private boolean serverGot(String path) {
        for (String request : LocalServer.requests()) {
            if (request.startsWith("POST " + path + " ")) {
                return true;
            }
        }
        return false;
    }

    /** ntCheckOrder of a logged-in player until the store's purchase screen is open. */
    private Intent checkOrderUntilPurchaseScreen() throws Exception {
        // UIN is set first; without it the server refuses to create the order, as
        // orderTheServerRefusesToCreateForNoAccountFailsBeforeTheStore shows.
        sdk.setPropStr("UIN", "player-1");
        sdk.ntCheckOrder(new OrderInfo("gem60"));
        // A one-slot array lets the lambda hand the intent out, since a lambda can only capture
        // effectively final locals.
        final Intent[] screen = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null) {
                screen[0] = next.intent;
            }
            return screen[0] != null;
        });
        // The purchase screen carries the store SKU, which shows gem60 was mapped through its
        // google_play id.
        assertEquals(SKU, screen[0].getStringExtra("sku"));
        return screen[0];
    }

    @Test
    public void purchaseThePlayerBacksOutOfEndsUnpaidAndIsNeverDelivered() throws Exception {
        checkOrderUntilPurchaseScreen();
        // The player backs out: RESULT_CANCELED with no data intent.
        sdk.handleOnActivityResult(RC_PURCHASE, Activity.RESULT_CANCELED, null);
        // Waits for both the listener call and a /consumeorder post, so the server is told to
        // close the order even though nothing was paid.
        waitFor(() -> checked.size() == 1 && serverGot("/consumeorder"));

        OrderInfo order = checked.get(0);
        // Expected: status 3, the store's "User canceled" text as the reason, and a non-empty
        // order id taken from the order server.
        assertEquals(3, order.getOrderStatus());
        assertTrue(order.getOrderErrReason(), order.getOrderErrReason().contains("User canceled"));
        assertFalse("the order server's sn", order.getOrderId().isEmpty());
        assertTrue(serverGot("/createorder") && serverGot("/queryorder"));
        // Nothing reaches the game's consume callback, and no checked order is left behind.
        assertTrue(consumed.isEmpty());
        assertTrue(sdk.ntGetCheckedOrders().isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedDeliveredAndConsumedByTheGame() throws Exception {
        Intent screen = checkOrderUntilPurchaseScreen();
        // IabHelper.buy records a purchase for the screen's SKU and returns the result intent the
        // store would send back.
        sdk.handleOnActivityResult(RC_PURCHASE, Activity.RESULT_OK, IabHelper.buy(screen));
        waitFor(() -> consumed.size() == 1);

        OrderInfo paid = checked.get(0);
        // The checked order has status 2, and the consumed order is the same order.
        assertEquals(2, paid.getOrderStatus());
        assertEquals("gem60", consumed.get(0).getProductId());
        assertEquals(paid.getOrderId(), consumed.get(0).getOrderId());
        // The store purchase is consumed at once after verification, yet the order stays in
        // ntGetCheckedOrders until the game calls ntConsume.
        assertTrue("consumed at the store at once", IabHelper.ownedPurchases().isEmpty());
        assertEquals(1, sdk.ntGetCheckedOrders().size());

        sdk.ntConsume(consumed.get(0));
        ShadowLooper.idleMainLooper();
        assertTrue(sdk.ntGetCheckedOrders().isEmpty());
    }

    @Test
    public void withGas3TheOrderIsCreatedAndVerifiedThereAndConsumedWhenTheServerAccepts() throws Exception {
        // With UNISDK_JF_GAS3 set to "1", creation and query go to the /gas3 paths, and the plain
        // /createorder must never be hit.
        sdk.setPropStr("UNISDK_JF_GAS3", "1");
        Intent screen = checkOrderUntilPurchaseScreen();
        sdk.handleOnActivityResult(RC_PURCHASE, Activity.RESULT_OK, IabHelper.buy(screen));
        // The checked list empties without any ntConsume call, so in this mode the SDK consumes by
        // itself once the server accepts.
        waitFor(() -> serverGot("/gas3/queryorder") && sdk.ntGetCheckedOrders().isEmpty());

        assertEquals(2, checked.get(0).getOrderStatus());
        assertTrue(serverGot("/gas3/createorder"));
        assertFalse(serverGot("/createorder"));
    }

    @Test
    public void orderTheServerRefusesToCreateForNoAccountFailsBeforeTheStore() throws Exception {
        // No UIN is set here, so creation is refused and the store is never opened.
        sdk.ntCheckOrder(new OrderInfo("gem60"));
        waitFor(() -> checked.size() == 1);

        assertEquals(3, checked.get(0).getOrderStatus());
        assertEquals("create order fail", checked.get(0).getOrderErrReason());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void productTheStoreDoesNotListFailsWithoutAPurchaseScreen() throws Exception {
        // An empty store lists no SKU, so the order fails with a reason containing "unavailable"
        // and no purchase screen starts.
        IabHelper.clear();
        sdk.setPropStr("UIN", "player-1");
        sdk.ntCheckOrder(new OrderInfo("gem60"));
        waitFor(() -> checked.size() == 1);

        assertEquals(3, checked.get(0).getOrderStatus());
        assertTrue(checked.get(0).getOrderErrReason(), checked.get(0).getOrderErrReason().contains("unavailable"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void restoreReportsAPurchaseWhoseResultNeverReachedTheGame() throws Exception {
        Intent screen = checkOrderUntilPurchaseScreen();
        // The purchase is made at the store, but its result never reaches handleOnActivityResult;
        // ntQueryInventory is what finds it.
        IabHelper.buy(screen);
        sdk.ntQueryInventory();
        waitFor(() -> consumed.size() == 1);

        OrderInfo restored = checked.get(0);
        // A restored order reports status 10 and the google_play channel, and it is consumed like
        // a paid one.
        assertEquals(10, restored.getOrderStatus());
        assertEquals("google_play", restored.getOrderChannel());
        assertEquals("gem60", restored.getProductId());
        assertEquals(restored.getOrderId(), consumed.get(0).getOrderId());
        assertTrue(IabHelper.ownedPurchases().isEmpty());
    }

    @Test
    public void checkedOrdersAreListedUntilRemoved() throws Exception {
        // Puts a purchase with order id order-7 straight into the store, skipping order creation.
        IabHelper.putPurchase(SKU, "order-7");
        sdk.ntQueryInventory();
        ShadowLooper.idleMainLooper();

        List<OrderInfo> listed = sdk.ntGetCheckedOrders();
        assertEquals(1, listed.size());
        assertEquals("order-7", listed.get(0).getOrderId());
        assertEquals("gem60", listed.get(0).getProductId());

        // Removing by order id empties the checked list.
        sdk.ntRemoveCheckedOrders("order-7");
        ShadowLooper.idleMainLooper();
        assertTrue(sdk.ntGetCheckedOrders().isEmpty());
    }

    @Test
    public void skuDetailsComeFromTheStoreToTheListenerAndToTheExtendFuncReply() throws Exception {
        // A second SKU is listed; of the two SKUs queried, only this listed one comes back.
        IabHelper.addSkuDetails(new SkuDetails("inapp", "com.g105na.gem300", "$4.99", "4990000", "USD", "300 gems", "A chest"));
        final List<List<SkuDetailsInfo>> found = new ArrayList<List<SkuDetailsInfo>>();
        sdk.setQuerySkuDetailsListener(new OnQuerySkuDetailsListener() {
            public void querySkuDetailsFinished(List<SkuDetailsInfo> list) {
                found.add(list);
            }
        }, 1);
        sdk.ntQuerySkuDetails("inapp", Arrays.asList("com.g105na.gem300", "com.g105na.unlisted"));
        waitFor(() -> found.size() == 1);
        assertEquals(1, found.get(0).size());
        assertEquals("$4.99", found.get(0).get(0).price);

        final List<String> toGame = new ArrayList<String>();
        sdk.setExtendFuncListener(new OnExtendFuncListener() {
            public void onExtendFuncCall(String json) {
                toGame.add(json);
            }
        }, 1);
        sdk.handleOnResume();
        // The skus field is separated by semicolons. The reply's "result" field is a JSON array
        // string with one entry per listed SKU, and the test expects the first requested SKU
        // first.
        sdk.ntExtendFunc("{\"methodId\":\"querySkuDetails\",\"itemType\":\"inapp\",\"skus\":\"" + SKU + ";com.g105na.gem300\"}");
        waitFor(() -> !toGame.isEmpty());
        JSONArray result = new JSONArray(new JSONObject(toGame.get(0)).getString("result"));
        assertEquals(2, result.length());
        assertEquals(SKU, result.getJSONObject(0).getString("productId"));
        assertEquals("$0.99", result.getJSONObject(0).getString("price"));
    }
}
