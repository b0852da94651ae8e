/*
 * Builds the server call that creates a payment order and parses its reply. The constructor fixes
 * the API path and stores the order fields. buildParams turns them into named string parameters,
 * adding game_order_info only when present. parse delegates to parseResponse, which reads
 * redirect_url into a CreateOrderResponse.
 */
package com.netease.mpay.oversea.payweb.request;

import android.content.Context;

import com.netease.mpay.oversea.base.request.BaseRequest;
import com.netease.mpay.oversea.base.request.AuthCodeParam;
import com.netease.mpay.oversea.base.request.LoginParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderRequest extends BaseRequest {

    private String deviceId;
    private String token;
    private String userId;
    private int payMethod;
    private String currency;
    private String goodsId;
    private String goodsName;
    private int goodsCount;
    private float price;
    private String gameOrderId;
    private JSONObject gameOrderInfo;

    public CreateOrderRequest(String deviceId, String userId, String token, int payMethod,
                           String currency, String gameOrderId, String goodsId, String goodsName,
                           int goodsCount, float price, JSONObject gameOrderInfo) {
        // The path names the universal order-create endpoint.
        super(1, "/api/orders/universal/create");
        this.deviceId = deviceId;
        this.userId = userId;
        this.payMethod = payMethod;
        this.token = token;
        this.currency = currency;
        this.gameOrderId = gameOrderId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsCount = goodsCount;
        this.price = price;
        this.gameOrderInfo = gameOrderInfo;
    }

    /**
     * Returns the typed response built by parseResponse.
     */
    protected Object parse(Context activity, JSONObject jsonObj) throws JSONException {
        return parseResponse(activity, jsonObj);
    }

    protected CreateOrderResponse parseResponse(Context activity, JSONObject jsonObj) throws JSONException {
        // Only redirect_url is read from the reply.
        CreateOrderResponse response = new CreateOrderResponse(readString(jsonObj,"redirect_url"));
        return response;
    }

    @Override
    protected ArrayList<LoginParam> buildParams(Context context) {
        ArrayList<LoginParam> params = new ArrayList<>();
        params.add(new AuthCodeParam("device_id", deviceId));
        params.add(new AuthCodeParam("token", token));
        params.add(new AuthCodeParam("user_id", userId));
        // Numbers are turned into text by string concatenation; goodsCount 3 gives "3", price
        // 4.99f gives "4.99", and 10f gives "10.0".
        params.add(new AuthCodeParam("pay_method", "" + payMethod));
        params.add(new AuthCodeParam("currency", currency));
        params.add(new AuthCodeParam("goods_id", goodsId));
        params.add(new AuthCodeParam("goods_name", goodsName));
        params.add(new AuthCodeParam("goods_count", "" + goodsCount));
        params.add(new AuthCodeParam("price", "" + price));
        params.add(new AuthCodeParam("game_order_id", gameOrderId));
        // game_order_info is sent as the JSON object's string form only when it is not null, while
        // the other fields are added even when null.
        if (gameOrderInfo != null) {
            params.add(new AuthCodeParam("game_order_info", gameOrderInfo.toString()));
        }
        return params;
    }
}
