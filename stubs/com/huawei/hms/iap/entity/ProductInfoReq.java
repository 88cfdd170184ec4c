/*
 * Stand-in for Huawei IAP's ProductInfoReq (not served): the price type and product ids asked for.
 */
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoReq {
    private int mPriceType;
    private List<String> mProductIds;

    public void setPriceType(int priceType) {
        mPriceType = priceType;
    }

    public List<String> getProductIds() {
        return mProductIds;
    }

    public void setProductIds(List<String> productIds) {
        mProductIds = productIds;
    }
}
