/*
 * Holds a purchase's fields as mutable properties and keeps a static, process-wide registry of
 * ProductInfo keyed by product id. The constructor seeds name, price and a default channel from
 * that registry, and getSdkPids reads it again on each call. obj2Json and jsonStr2Obj convert the
 * instance fields to and from JSON, and toString uses obj2Json. Instances are Serializable, but
 * the registry is static and so is not part of the serialized form.
 */
package com.netease.ntunisdk.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase of a product, from the game's request to the channel's result. Products the game
 * registers in {@link #getProductList()} give the order its name, price and per-channel product ids.
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Hashtable synchronizes each individual call. It rejects null keys, which is why each lookup
     * in this class checks productId for null first.
     */
    private static final Hashtable<String, ProductInfo> productList = new Hashtable<String, ProductInfo>();

    public static class ProductInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String productName;
        /**
         * Copied into productCurrentPrice when an order is constructed; later changes here do not
         * reach existing orders.
         */
        public float productPrice;
        /**
         * Keys are channel names, since the constructor takes one as orderChannel; each value is
         * that product's id on the channel.
         */
        public Map<String, String> sdkPids = new HashMap<String, String>();
    }

    private String aid;
    private String uid;
    private String serverId;
    private String userName;
    private String jfExtInfo;
    private String orderChannel;
    private String orderCurrency;
    private String orderErrReason;
    /**
     * Empty rather than null by default, but jsonStr2Obj sets it to null when the key is missing.
     */
    private String orderEtc = "";
    private String orderId;
    private String productId;
    private String productName;
    private String qrCodeParams;
    private String sdkOrderId;
    private String signature;
    private String userData;
    private String jfMessage;
    private int count;
    private int orderStatus;
    private int jfCode;
    private int jfSubCode;
    private float productCurrentPrice;
    private boolean isWebPayment;

    public OrderInfo(String productId) {
        this.productId = productId;
        // A new order is for one unit until setCount changes it.
        this.count = 1;
        // A null or unregistered id leaves name, price and channel at null, 0 and null.
        ProductInfo product = productId == null ? null : productList.get(productId);
        if (product != null) {
            productName = product.productName;
            productCurrentPrice = product.productPrice;
            if (!product.sdkPids.isEmpty()) {
                // With several channels the choice follows HashMap iteration order, not insertion
                // order; setOrderChannel can replace it.
                orderChannel = product.sdkPids.keySet().iterator().next();
            }
        }
    }

    public static Hashtable<String, ProductInfo> getProductList() {
        // Returns the live table, not a copy: putting a ProductInfo here is how products are
        // registered, and the entry affects orders built afterwards.
        return productList;
    }

    public static boolean hasProduct(String productId) {
        return productId != null && productList.containsKey(productId);
    }

    /** The per-channel product ids of this order's product (empty when it is not registered). */
    public Map getSdkPids() {
        ProductInfo product = productId == null ? null : productList.get(productId);
        // A registered product returns its own live map, so edits change it for every order of
        // that product; otherwise a fresh empty map comes back on each call.
        return product == null ? new HashMap<String, String>() : product.sdkPids;
    }

    public float getProductCurrentPrice() {
        // The price captured at construction or read from JSON; it is not looked up again.
        return productCurrentPrice;
    }

    public boolean isWebPayment() {
        return isWebPayment;
    }

    public void setIsWebPayment(boolean isWebPayment) {
        this.isWebPayment = isWebPayment;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJfExtInfo() {
        return jfExtInfo;
    }

    public void setJfExtInfo(String jfExtInfo) {
        this.jfExtInfo = jfExtInfo;
    }

    public String getOrderChannel() {
        return orderChannel;
    }

    public void setOrderChannel(String orderChannel) {
        this.orderChannel = orderChannel;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQrCodeParams() {
        return qrCodeParams;
    }

    public void setQrCodeParams(String qrCodeParams) {
        this.qrCodeParams = qrCodeParams;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getJfMessage() {
        return jfMessage;
    }

    public void setJfMessage(String jfMessage) {
        this.jfMessage = jfMessage;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getJfCode() {
        return jfCode;
    }

    public void setJfCode(int jfCode) {
        this.jfCode = jfCode;
    }

    public int getJfSubCode() {
        return jfSubCode;
    }

    public void setJfSubCode(int jfSubCode) {
        this.jfSubCode = jfSubCode;
    }

    public static JSONObject obj2Json(OrderInfo info) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are left out of the
            // JSON rather than written as null.
            json.put("aid", info.aid);
            json.put("uid", info.uid);
            json.put("serverId", info.serverId);
            json.put("userName", info.userName);
            json.put("jfExtInfo", info.jfExtInfo);
            json.put("orderChannel", info.orderChannel);
            json.put("orderCurrency", info.orderCurrency);
            json.put("orderErrReason", info.orderErrReason);
            json.put("orderEtc", info.orderEtc);
            json.put("orderId", info.orderId);
            json.put("productId", info.productId);
            json.put("productName", info.productName);
            json.put("qrCodeParams", info.qrCodeParams);
            json.put("sdkOrderId", info.sdkOrderId);
            json.put("signature", info.signature);
            json.put("userData", info.userData);
            json.put("jfMessage", info.jfMessage);
            json.put("count", info.count);
            json.put("orderStatus", info.orderStatus);
            json.put("jfCode", info.jfCode);
            json.put("jfSubCode", info.jfSubCode);
            // The float is widened to double, so 0.99f is written as 0.9900000095367432.
            json.put("productCurrentPrice", info.productCurrentPrice);
            json.put("isWebPayment", info.isWebPayment);
        } catch (JSONException e) {
            UniSdkUtils.e("UniSDK OrderInfo", "obj2Json: " + e);
        }
        return json;
    }

    public static OrderInfo jsonStr2Obj(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // The constructor runs first and fills name, price and channel from the registry. The
            // string fields below are then set in any case, to null where a key is missing, so
            // only the price and the int fields keep their constructor values when absent.
            OrderInfo info = new OrderInfo(json.optString("productId", null));
        info.aid = json.optString("aid", null);
        info.uid = json.optString("uid", null);
        info.serverId = json.optString("serverId", null);
        info.userName = json.optString("userName", null);
        info.jfExtInfo = json.optString("jfExtInfo", null);
        info.orderChannel = json.optString("orderChannel", null);
        info.orderCurrency = json.optString("orderCurrency", null);
        info.orderErrReason = json.optString("orderErrReason", null);
        info.orderEtc = json.optString("orderEtc", null);
        info.orderId = json.optString("orderId", null);
        info.productName = json.optString("productName", null);
        info.qrCodeParams = json.optString("qrCodeParams", null);
        info.sdkOrderId = json.optString("sdkOrderId", null);
        info.signature = json.optString("signature", null);
        info.userData = json.optString("userData", null);
        info.jfMessage = json.optString("jfMessage", null);
        // A missing count keeps the constructor's 1; the other ints keep 0.
        info.count = json.optInt("count", info.count);
        info.orderStatus = json.optInt("orderStatus", info.orderStatus);
        info.jfCode = json.optInt("jfCode", info.jfCode);
        info.jfSubCode = json.optInt("jfSubCode", info.jfSubCode);
            // Example: without the key, a registered product priced 6.0 keeps 6.0; a JSON double
            // is narrowed back to float.
            info.productCurrentPrice = (float) json.optDouble("productCurrentPrice", info.productCurrentPrice);
            // A missing key gives false.
            info.isWebPayment = json.optBoolean("isWebPayment");
            return info;
        } catch (JSONException e) {
            UniSdkUtils.e("UniSDK OrderInfo", "jsonStr2Obj: " + e);
            return null;
        }
    }

    @Override
    public String toString() {
        // The same JSON text that jsonStr2Obj reads back, with null fields omitted.
        return obj2Json(this).toString();
    }
}
