/*
 * Runs after the product list query during order creation. If the order's product id is not a
 * registered product, it scans each registered product's sdkPids values. On the first match it
 * replaces the order's product id with that registered key. It then logs a
 * createOrder_queryProduct step with the channel to the client log, and asks JfGas to send the
 * create-order request on the order's channel.
 */
package com.netease.ntunisdk.base;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class CreateOrderProductCallback implements JfGas.QueryProductCallback {

    final JfGas jfGas;
    final OrderInfo orderInfo;
    final JfGas.CreateOrderCallback callback;

    CreateOrderProductCallback(JfGas jfGas, OrderInfo orderInfo, JfGas.CreateOrderCallback callback) {
        this.jfGas = jfGas;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    @Override
    public final void callbackResult() {
        Hashtable<String, OrderInfo.ProductInfo> products = OrderInfo.getProductList();
        // map a channel-specific product id back to the registered product id
        if (!OrderInfo.hasProduct(orderInfo.getProductId()) && products != null && !products.isEmpty()) {
            UniSdkUtils.d("UniSDK JfGas", "check reg product id");
            // Hashtable iteration order is not defined, so when two products list the same channel
            // id, which one wins is not fixed.
            Iterator<String> iterator = products.keySet().iterator();
            while (iterator.hasNext()) {
                String pid = iterator.next();
                OrderInfo.ProductInfo productInfo = products.get(pid);
                boolean found = false;
                if (!(productInfo.sdkPids == null || productInfo.sdkPids.isEmpty())) {
                    UniSdkUtils.d("UniSDK JfGas", "sdkPids length:" + productInfo.sdkPids.size());
                    Iterator<String> it = productInfo.sdkPids.keySet().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        // Compares against the values of sdkPids, not its keys; the key is only
                        // used to fetch the value.
                        if (orderInfo.getProductId().equals(productInfo.sdkPids.get(it.next()))) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    UniSdkUtils.d("UniSDK JfGas", "check reg product id:" + pid);
                    orderInfo.setProductId(pid);
                    // Stops at the first match, so the product id is rewritten at most once.
                    break;
                }
            }
        }
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "createOrder_queryProduct");
            extraJson.putOpt("channel", jfGas.sdkBase.getChannel());
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK JfGas", "extraJson:" + e.getMessage());
        }
        jfGas.sdkBase.saveClientLog(orderInfo, extraJson.toString());
        String orderChannel = orderInfo.getOrderChannel();
        jfGas.requestCreateOrder(orderInfo, callback, orderChannel);
    }
}
