/*
 * Holds the redirect URL read from the order-create reply's redirect_url field.
 */
package com.netease.mpay.oversea.payweb.request;

import com.netease.mpay.oversea.common.model.BaseModel;

public class CreateOrderResponse extends BaseModel {
    public String redirectUrl;


    public CreateOrderResponse(String redirectUrl){
        this.redirectUrl = redirectUrl;
    }
}
