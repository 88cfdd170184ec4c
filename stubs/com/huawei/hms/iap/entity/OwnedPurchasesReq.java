/*
 * Stand-in for Huawei IAP's OwnedPurchasesReq (not served): the price type and continuation token;
 * the
 * stand-in answers every owned purchase on one page.
 */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int mPriceType;
    private String mContinuationToken;

    public void setPriceType(int priceType) {
        mPriceType = priceType;
    }

    public void setContinuationToken(String continuationToken) {
        mContinuationToken = continuationToken;
    }
}
