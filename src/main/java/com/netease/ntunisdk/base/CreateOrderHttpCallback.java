/*
 * Processes the server reply to an order-creation request. It first writes the raw reply to the
 * client log with step createOrder_res, then parses the JSON and stores code, subcode and status
 * on the OrderInfo. With code 200 it either passes the raw reply to a supplied
 * CreateOrderCallback, or fills in the order id, etc, SDK order id and signature and announces the
 * order through onOrderCreated. Every other outcome marks the order as failed, sets an error
 * reason and reports it through checkOrderDone.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class CreateOrderHttpCallback implements HTTPCallback {

    final JfGas jfGas;
    final OrderInfo orderInfo;
    /**
     * Optional. When non-null, it receives the raw successful reply in place of the default
     * OrderInfo filling and onOrderCreated.
     */
    final JfGas.CreateOrderCallback callback;

    CreateOrderHttpCallback(JfGas jfGas, OrderInfo orderInfo, JfGas.CreateOrderCallback callback) {
        this.jfGas = jfGas;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    @Override
    public final boolean processResult(String result, String extra) {
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "createOrder_res");
            extraJson.putOpt("res", result);
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK JfGas", "extraJson:" + e.getMessage());
        }
        jfGas.sdkBase.saveClientLog(orderInfo, extraJson.toString());
        UniSdkUtils.d("UniSDK JfGas", "/createorder result=" + result);
        // An empty or null reply sets order status 3 and calls checkOrderDone without any parsing.
        if (TextUtils.isEmpty(result)) {
            UniSdkUtils.e("UniSDK JfGas", "/createorder no response");
            orderInfo.setOrderStatus(3);
            orderInfo.setOrderErrReason("create order fail");
            jfGas.sdkBase.checkOrderDone(orderInfo);
        } else {
            try {
                JSONObject obj = new JSONObject(result);
                int callbackCode = obj.optInt("code");
                int subcode = obj.optInt("subcode");
                String message = obj.optString("status");
                orderInfo.setJfCode(callbackCode);
                orderInfo.setJfSubCode(subcode);
                orderInfo.setJfMessage(message);
                if (200 == callbackCode) {
                    if (callback != null) {
                        UniSdkUtils.d("UniSDK JfGas", "create order callbackResult");
                        callback.callbackResult(result);
                    } else {
                        orderInfo.setOrderId(obj.optString("sn"));
                        // Unlike optString, get throws JSONException when data is absent; the
                        // catch below then sets status 3 on the order.
                        Object orderResult = obj.get("data");
                        if (orderResult != null && orderResult instanceof JSONObject) {
                            JSONObject res_data = (JSONObject) orderResult;
                            String etc = res_data.optString("etc");
                            String sdkorderid = res_data.optString("sdkOrderId");
                            String sign = res_data.optString("signature");
                            // Each optional field is copied only when non-empty, so a value
                            // already on the order is kept.
                            if (!TextUtils.isEmpty(etc)) {
                                orderInfo.setOrderEtc(etc);
                            }
                            if (!TextUtils.isEmpty(sdkorderid)) {
                                orderInfo.setSdkOrderId(sdkorderid);
                            }
                            if (!TextUtils.isEmpty(sign)) {
                                orderInfo.setSignature(sign);
                            }
                        }
                        UniSdkUtils.i("UniSDK JfGas", "/createorder success");
                        jfGas.sdkBase.onOrderCreated(orderInfo);
                    }
                    // Success returns here so the shared failure handling after the if chain is
                    // skipped.
                    return false;
                } else if (430 == callbackCode && subcode == 0) {
                    orderInfo.setOrderStatus(430);
                    jfGas.showStatusMessage(message);
                } else if (460 != callbackCode || 3 != subcode) {
                    orderInfo.setOrderStatus(3);
                } else {
                    orderInfo.setOrderStatus(3);
                    jfGas.showStatusMessage(message);
                }
            } catch (JSONException ex) {
                UniSdkUtils.e("UniSDK JfGas", "/createorder fail:" + ex.getMessage());
                orderInfo.setOrderStatus(3);
            }
            // All non-200 branches and parse errors arrive here to set the reason and call
            // checkOrderDone once.
            UniSdkUtils.e("UniSDK JfGas", "/createorder fail");
            orderInfo.setOrderErrReason("create order fail");
            jfGas.sdkBase.checkOrderDone(orderInfo);
        }
        return false;
    }
}
