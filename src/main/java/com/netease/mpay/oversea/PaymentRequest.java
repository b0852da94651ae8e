package com.netease.mpay.oversea;

import org.json.JSONObject;

/**
 * An order the game asks to pay: its order id, product, price and currency, the server and role,
 * and extra order info.
 */
public class PaymentRequest {
    public String orderId;
    public String productId;
    public String productName;
    public float price;
    public String currency;
    public String serverId;
    public String roleId;
    public JSONObject extra;

    public PaymentRequest(String orderId, String productId, String productName, float price, String currency,
                          String serverId, String roleId, JSONObject extra) {
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.currency = currency;
        this.serverId = serverId;
        this.roleId = roleId;
        this.extra = extra;
    }

    /**
     * Needs a non-empty orderId, productId and currency, and a price above zero; a NaN price fails
     * too. productName, serverId, roleId and extra are not checked.
     */
    public boolean isValid() {
        return orderId != null && !orderId.isEmpty() && productId != null && !productId.isEmpty()
                && currency != null && !currency.isEmpty() && price > 0;
    }
}
