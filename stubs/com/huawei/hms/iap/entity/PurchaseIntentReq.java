/*
 * Stand-in for Huawei IAP's PurchaseIntentReq (not served): what to buy. The stand-in's payment
 * screen does not read it.
 */
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private int mPriceType;
    private String mProductId;
    private String mDeveloperPayload;

    public void setPriceType(int priceType) {
        mPriceType = priceType;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setDeveloperPayload(String developerPayload) {
        mDeveloperPayload = developerPayload;
    }
}
