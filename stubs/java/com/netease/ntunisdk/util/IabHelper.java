// Stand-in for the Play in-app billing helper (IabHelper) that SdkGoogleplay drives; there is no
// Play Store here. It plays a store account that owns nothing and lists no product: setup succeeds,
// the inventory is empty, a product it does not list is unavailable, and the purchase screen (an
// Intent started for result) ends without a purchase when the player backs out. Only a test's or
// the example's own call puts something in it: addSkuDetails lists a product, putPurchase gives the
// account an unconsumed purchase, and buy turns the purchase screen's Intent into the result of a
// payment. The store signs purchase data with a SHA-256 digest (this project has no store key).
package com.netease.ntunisdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_PAYLOAD = "developerPayload";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static final List<SkuDetails> catalog = new ArrayList<SkuDetails>();

    /**
     * publicKey is never read, so no purchase signature is checked; the billing helper verifies
     * each purchase's signature with this key.
     */
    private final String publicKey;
    private Object service;
    private boolean debug;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** The key that would check the store's signatures; an empty one is accepted and checks nothing. */
    public IabHelper(Context context, String base64PublicKey) {
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /**
     * The listener is called at once on the caller's thread, where the billing helper binds to the
     * service first and reports later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        service = new Object();
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /** The bound billing service, null before setup and after dispose. */
    public Object getIInAppBillingService() {
        return service;
    }

    public void dispose() {
        service = null;
        purchaseListener = null;
    }

    /** Opens the purchase screen for a listed sku; its result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        if (querySkuDetails(ITEM_TYPE_INAPP, new ArrayList<String>(Collections.singletonList(sku))).isEmpty()) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                    "Item unavailable: " + sku), null);
            return;
        }
        if (ownedSku(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
                    "Item already owned: " + sku), null);
            return;
        }
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_PAYLOAD, extraData), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        if (requestCode != this.requestCode || listener == null) {
            return false;
        }
        purchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(INAPP_PURCHASE_DATA),
                    data.getStringExtra(INAPP_DATA_SIGNATURE));
        } catch (JSONException | NullPointerException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e), null);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /**
     * The listener runs synchronously while the lock on owned is held, where the billing helper
     * queries on a background thread.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        synchronized (owned) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                    "Inventory refresh successful."), new Inventory(owned));
        }
    }

    /**
     * Consuming is synchronous here too, unlike the billing helper's background consume.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, consume(purchase));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    /** The listed products of itemType among skus, in the order of skus. */
    public List<SkuDetails> querySkuDetails(String itemType, ArrayList<String> skus) {
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        synchronized (catalog) {
            for (String sku : skus) {
                for (SkuDetails details : catalog) {
                    if (details.getType().equals(itemType) && details.getSku().equals(sku)) {
                        found.add(details);
                    }
                }
            }
        }
        return found;
    }

    private static IabResult consume(Purchase purchase) {
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getToken().equals(purchase.getToken())) {
                    owned.remove(p);
                    return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successfully consumed sku " + p.getSku());
                }
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
    }

    private static boolean ownedSku(String sku) {
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getSku().equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lists a product in the store. */
    public static void addSkuDetails(SkuDetails details) {
        synchronized (catalog) {
            catalog.add(details);
        }
    }

    /** The account owns sku, bought with this developer payload and not consumed yet. */
    public static Purchase putPurchase(String sku, String developerPayload) {
        try {
            String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID().toString().substring(0, 18))
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload == null ? "" : developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString();
            Purchase purchase = new Purchase(ITEM_TYPE_INAPP, json, sign(json));
            synchronized (owned) {
                owned.add(purchase);
            }
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The player pays on the purchase screen that purchaseScreen opened: the screen's result Intent. */
    public static Intent buy(Intent purchaseScreen) {
        Purchase purchase = putPurchase(purchaseScreen.getStringExtra(EXTRA_SKU),
                purchaseScreen.getStringExtra(EXTRA_PAYLOAD));
        return new Intent().putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
                .putExtra(INAPP_PURCHASE_DATA, purchase.getOriginalJson())
                .putExtra(INAPP_DATA_SIGNATURE, purchase.getSignature());
    }

    /** The unconsumed purchases the account owns. */
    public static List<Purchase> ownedPurchases() {
        synchronized (owned) {
            return new ArrayList<Purchase>(owned);
        }
    }

    /** A new device: no product listed, nothing owned. */
    public static void clear() {
        synchronized (owned) {
            owned.clear();
        }
        synchronized (catalog) {
            catalog.clear();
        }
    }

    /** The store's signature of purchase data: Base64 of its SHA-256 digest. */
    static String sign(String purchaseData) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
