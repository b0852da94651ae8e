/*
 * Runs when a product query finishes and then resumes the order query for its OrderInfo. If the
 * order's product id is not registered, it scans each registered product's map of SDK-specific ids
 * and rewrites the order to the registered id whose map holds that value. A registered id is left
 * as it is. In every case it then saves a client log tagged queryOrder_queryProduct with the SDK
 * channel, and passes the order with its order channel to continueQueryOrder.
 */
package com.netease.ntunisdk.base;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ProductIdResolver implements JfGas.QueryProductCallback {
    final JfGas gas;
    final OrderInfo info;

    ProductIdResolver(JfGas gas, OrderInfo info) {
        this.gas = gas;
        this.info = info;
    }

    @Override
    public final void callbackResult() {
        Hashtable<String, OrderInfo.ProductInfo> storeProductList = OrderInfo.getProductList();
        boolean foundProductId = false;
        // The scan runs only if the id is unknown and the product list is non-null and non-empty.
        // For example, an order carrying SDK id x, with product P listing sdkPids {type: x}, ends
        // up with product id P.
        if (!OrderInfo.hasProduct(this.info.getProductId()) && storeProductList != null && !storeProductList.isEmpty()) {
            UniSdkUtils.d("UniSDK JfGas", "check reg product id");
            Iterator pmIterator = storeProductList.keySet().iterator();

            // map the SDK-specific product id back to the registered product id
            label51:
            while(true) {
                String productId;
                Map pmSdkSelf;
                // These nested loops skip products whose sdkPids map is null or empty; when the
                // products run out, the order keeps its id.
                do {
                    do {
                        if (!pmIterator.hasNext()) {
                            break label51;
                        }

                        productId = (String)pmIterator.next();
                        OrderInfo.ProductInfo productInfo = (OrderInfo.ProductInfo)storeProductList.get(productId);
                        pmSdkSelf = productInfo.sdkPids;
                    } while(pmSdkSelf == null);
                } while(pmSdkSelf.isEmpty());
                UniSdkUtils.d("UniSDK JfGas", "sdkPids length:" + pmSdkSelf.size());
                Iterator sdkTypeIterator = pmSdkSelf.keySet().iterator();

                while(sdkTypeIterator.hasNext()) {
                    String sdkType = (String)sdkTypeIterator.next();
                    String pid = (String)pmSdkSelf.get(sdkType);
                    // A match under any SDK type counts. Hashtable key order is not defined, so if
                    // two products list the same SDK id, either may be chosen.
                    if (this.info.getProductId().equals(pid)) {
                        foundProductId = true;
                        break;
                    }
                }

                if (foundProductId) {
                    UniSdkUtils.d("UniSDK JfGas", "check reg product id:" + productId);
                    this.info.setProductId(productId);
                    break label51;
                }
            }
        }

        // putOpt leaves out a null channel, and a JSONException only drops the fields not yet
        // added; the log is saved either way.
        JSONObject extraJson = new JSONObject();

        try {
            extraJson.putOpt("step", "queryOrder_queryProduct");
            extraJson.putOpt("channel", this.gas.sdkBase.getChannel());
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK JfGas", "extraJson:" + e.getMessage());
        }

        this.gas.sdkBase.saveClientLog(this.info, extraJson.toString());
        String sdkChannel = this.info.getOrderChannel();
        this.gas.continueQueryOrder(this.info, sdkChannel);
    }
}
