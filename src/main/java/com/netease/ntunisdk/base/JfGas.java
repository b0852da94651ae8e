/*
 * Both order calls first pass through queryProduct, which only logs the registered product ids and
 * then runs the given callback on the calling thread. requestCreateOrder and continueQueryOrder
 * build and send the real requests: a POST of a sorted parameter map to the GAS3 base URL plus a
 * path, queued on the "PAY" HTTPQueue with its own result callback. showStatusMessage lets those
 * callbacks show a message as a toast.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.Map;
import java.util.TreeMap;

/**
 * Client of the GAS3 order server (UNISDK_JF_GAS3_URL): creates and queries orders. Products are the
 * ones the game registered in OrderInfo's product list; a channel product id is mapped back to the
 * registered one before each request.
 */
public class JfGas {
    final SdkBase sdkBase;

    public interface CreateOrderCallback {
        void callbackResult(String result);
    }

    public interface QueryProductCallback {
        void callbackResult();
    }

    public JfGas(SdkBase sdkBase) {
        this.sdkBase = sdkBase;
    }

    public void createOrder(OrderInfo orderInfo, CreateOrderCallback callback) {
        queryProduct(new CreateOrderProductCallback(this, orderInfo, callback));
    }

    public void queryOrder(OrderInfo orderInfo) {
        queryProduct(new ProductIdResolver(this, orderInfo));
    }

    /**
     * A null callback means nothing follows the log line.
     */
    public void queryProduct(QueryProductCallback callback) {
        UniSdkUtils.d("UniSDK JfGas", "queryProduct, registered products:" + OrderInfo.getProductList().keySet());
        if (callback != null) {
            callback.callbackResult();
        }
    }

    void requestCreateOrder(OrderInfo orderInfo, CreateOrderCallback callback, String channel) {
        post("/createorder", orderParams(orderInfo, channel), new CreateOrderHttpCallback(this, orderInfo, callback));
    }

    void continueQueryOrder(OrderInfo orderInfo, String channel) {
        Map<String, String> params = orderParams(orderInfo, channel);
        // A query adds the order id, the receipt kept in orderEtc and the signature to the common
        // parameters.
        params.put("sn", orderInfo.getOrderId());
        params.put("receipt", orderInfo.getOrderEtc());
        params.put("signature", orderInfo.getSignature());
        post("/queryorder", params, new QueryOrderCallback2(this, orderInfo));
    }

    void showStatusMessage(final String message) {
        // Nothing is shown for an empty message or when the SDK context is not an Activity; the
        // Toast is posted to the activity's UI thread.
        if (TextUtils.isEmpty(message) || !(sdkBase.myCtx instanceof Activity)) {
            return;
        }
        ((Activity) sdkBase.myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sdkBase.myCtx, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private Map<String, String> orderParams(OrderInfo orderInfo, String channel) {
        GamerInterface inst = SdkMgr.getInst();
        // TreeMap keeps keys in name order, so the body lists app_channel, count, gameid,
        // gas_token and so on alphabetically.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("gameid", inst.getPropStr("JF_GAMEID"));
        params.put("uid", inst.getPropStr("UIN"));
        params.put("login_channel", inst.getChannel());
        params.put("app_channel", inst.getAppChannel());
        params.put("platform", inst.getPlatform());
        params.put("pay_channel", channel);
        params.put("product_id", orderInfo.getProductId());
        params.put("count", String.valueOf(orderInfo.getCount()));
        params.put("roleid", orderInfo.getUid());
        params.put("serverid", orderInfo.getServerId());
        params.put("gas_token", inst.getPropStr("UNISDK_JF_GAS_TOKEN"));
        return params;
    }

    private void post(String path, Map<String, String> params, HTTPCallback callback) {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        // The base URL comes from the UNISDK_JF_GAS3_URL property, and each path begins with a
        // slash.
        item.url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL") + path;
        item.bSync = true;
        // The item is queued as synchronous with no retries left.
        item.leftRetry = 0;
        item.setBody(params);
        item.callback = callback;
        HTTPQueue.getInstance("PAY").addItem(item);
    }
}
