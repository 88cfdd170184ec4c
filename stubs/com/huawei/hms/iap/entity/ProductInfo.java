/*
 * Stand-in for Huawei IAP's ProductInfo (not served): one catalog entry. The stand-in's catalog
 * has no subscriptions, so the subscription period is null and its special-period cycles 0.
 */
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String mProductId;
    private final int mPriceType;
    private final String mPrice;
    private final long mMicrosPrice;
    private final String mCurrency;
    private final String mProductName;
    private final String mProductDesc;

    public ProductInfo(String productId, int priceType, String price, long microsPrice, String currency,
                       String productName, String productDesc) {
        mProductId = productId;
        mPriceType = priceType;
        mPrice = price;
        mMicrosPrice = microsPrice;
        mCurrency = currency;
        mProductName = productName;
        mProductDesc = productDesc;
    }

    public String getProductId() {
        return mProductId;
    }

    public int getPriceType() {
        return mPriceType;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getMicrosPrice() {
        return mMicrosPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductDesc() {
        return mProductDesc;
    }

    /**
     * Gives null for every product, even one built with a subscription price type, unlike Huawei
     * IAP, which gives a subscription's period.
     */
    public String getSubPeriod() {
        return null;
    }

    public int getSubSpecialPeriodCycles() {
        return 0;
    }
}
