/*
 * Creates a payment order on the server. The constructor copies the order details and the user's
 * uid and token, then shows a loading dialog. run calls requestPayment, which sends a
 * CreateOrderRequest through a RequestExecutor and returns the parsed CreateOrderResponse.
 * onTaskFinished dismisses the dialog before the base class delivers the result.
 */
package com.netease.mpay.oversea.payweb;

import android.app.Activity;

import com.netease.mpay.oversea.base.result.TaskResult;
import com.netease.mpay.oversea.common.ApiException;
import com.netease.mpay.oversea.common.RequestExecutor;
import com.netease.mpay.oversea.common.BaseTask;
import com.netease.mpay.oversea.common.TaskCallback;
import com.netease.mpay.oversea.payweb.request.CreateOrderRequest;
import com.netease.mpay.oversea.payweb.request.CreateOrderResponse;
import com.netease.mpay.oversea.provider.model.LoginInfo;
import com.netease.mpay.oversea.widget.LoadingDialog;

import org.json.JSONObject;

public class PayCreateTask extends BaseTask<CreateOrderResponse> {

    String deviceId;
    String userId;
    int payMethod;
    String token;
    String currency;
    String gameOrderId;
    String goodsId;
    String goodsName;
    int goodsCount;
    float price;
    JSONObject gameOrderInfo;

    public PayCreateTask(Activity activity,
                         String tag,
                         String deviceId,
                         LoginInfo userInfo,
                         int payMethod,
                         String currency,
                         String gameOrderId,
                         String goodsId,
                         String goodsName,
                         int goodsCount,
                         float price,
                         JSONObject gameOrderInfo,
                         TaskCallback userCallback) {
        // Unlike OrderTask, null is passed as the third base argument.
        super(activity, tag, null, userCallback);
        LoadingDialog.getInstance().show(activity);
        this.deviceId = deviceId;
        // userInfo must not be null; uid and token are copied now, so a later change of login is
        // not seen by this task.
        this.userId = userInfo.uid;
        this.payMethod = payMethod;
        this.token = userInfo.token;
        this.currency = currency;
        this.gameOrderId = gameOrderId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsCount = goodsCount;
        this.price = price;
        this.gameOrderInfo = gameOrderInfo;
    }

    protected CreateOrderResponse requestPayment(TaskContext loginStateHelper)
            throws ApiException {

        // userId comes before token here, matching the CreateOrderRequest constructor order, while
        // buildParams sends token first.
        CreateOrderRequest request = new CreateOrderRequest(deviceId, userId, token, payMethod, currency, gameOrderId, goodsId,
                goodsName, goodsCount, price, gameOrderInfo);

        RequestExecutor<CreateOrderResponse> gameApiRequest = new RequestExecutor<>(activity, gameId);
        CreateOrderResponse response = gameApiRequest.fetch(request);

        return response;
    }

    @Override
    protected void onTaskFinished(TaskResult result, TaskCallback userCallback) {
        // The dialog shown in the constructor closes for success and failure alike.
        LoadingDialog.getInstance().dismiss();
        super.onTaskFinished(result, userCallback);
    }

    @Override
    protected Object run(TaskContext loginStateHelper)
            throws ApiException {
        return requestPayment(loginStateHelper);
    }
}
