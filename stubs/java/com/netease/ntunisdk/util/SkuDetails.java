// Stand-in for the Play in-app billing helper family (SkuDetails) that SdkGoogleplay uses: a
// product as the store lists it. Only a test or the example puts products in the store
// (IabHelper.addSkuDetails).
package com.netease.ntunisdk.util;

public class SkuDetails {
    private final String type;
    private final String sku;
    private final String price;
    private final String priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    public SkuDetails(String type, String sku, String price, String priceAmountMicros, String priceCurrencyCode,
                      String title, String description) {
        this.type = type;
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_amount_micros() {
        return priceAmountMicros;
    }

    public String getPrice_currency_code() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
