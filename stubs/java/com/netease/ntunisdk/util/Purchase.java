// Stand-in for the Play in-app billing helper family (Purchase) that SdkGoogleplay uses and keeps
// on disk: one purchase as the store reports it, its JSON data and the store's signature of it.
package com.netease.ntunisdk.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final String originalJson;
    private final String signature;

    /**
     * Unlike the billing helper's Purchase, this one does not read purchaseTime, purchaseState or
     * packageName.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
        this.token = json.optString("purchaseToken");
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
