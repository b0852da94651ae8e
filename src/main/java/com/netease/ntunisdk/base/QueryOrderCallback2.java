/*
 * Handles the order-query HTTP response: it writes the raw result to this order's client log,
 * consumes the order when the code is 200, and returns true for every other outcome.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class QueryOrderCallback2 implements HTTPCallback {

    final JfGas gas;
    final OrderInfo info;

    QueryOrderCallback2(JfGas gas, OrderInfo order) {
        this.gas = gas;
        this.info = order;
    }

    @Override
    public boolean processResult(String result, String url) {

        JSONObject json = new JSONObject();
        try {
            json.putOpt("step", "queryOrder_res");
            json.putOpt("res", result);
        } catch (JSONException je) {
            UniSdkUtils.d("UniSDK JfGas", "extraJson:" + je.getMessage());
        }

        // The response is logged before any check, so empty or failed results are recorded too.
        this.gas.sdkBase.saveClientLog(this.info, json.toString());

        UniSdkUtils.d("UniSDK JfGas", "/queryOrder result=" + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonResults = new JSONObject(result);
                int code = jsonResults.optInt("code");
                // Example: {"code":200} consumes the order and returns false; {"code":500}, a
                // missing code (optInt gives 0), an empty result, unparsable JSON or an exception
                // from ntConsume all return true.
                if (200 == code) { // 成功
                    UniSdkUtils.i("UniSDK JfGas", "/queryorder success");
                    this.gas.sdkBase.ntConsume(this.info);
                } else {
                    UniSdkUtils.e("UniSDK JfGas", "/queryorder failed，code=" + code);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
        return false;
    }
}
