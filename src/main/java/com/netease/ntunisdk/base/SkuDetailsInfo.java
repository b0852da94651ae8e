/*
 * Holds one product's store listing as seven string fields. They are set once in the constructor
 * and cannot change, and toString prints them all.
 */
package com.netease.ntunisdk.base;

/**
 * A product's store listing, as a pay channel reports it.
 */
public class SkuDetailsInfo {
    public final String sku;
    public final String type;
    public final String price;
    /**
     * The amount is stored as text, like the price, and nothing here parses or validates it.
     */
    public final String priceAmountMicros;
    public final String priceCurrencyCode;
    public final String title;
    public final String description;

    /**
     * No argument is checked, so a null is stored as given.
     */
    public SkuDetailsInfo(String sku, String type, String price, String priceAmountMicros,
                          String priceCurrencyCode, String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, and a null field prints as "null".
        return "SkuDetailsInfo{sku=" + sku + ", type=" + type + ", price=" + price + ", priceAmountMicros="
                + priceAmountMicros + ", priceCurrencyCode=" + priceCurrencyCode + ", title=" + title
                + ", description=" + description + "}";
    }
}
