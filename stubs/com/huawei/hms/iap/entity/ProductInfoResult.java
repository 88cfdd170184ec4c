/*
 * Stand-in for Huawei IAP's ProductInfoResult (not served)
 */
package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Unlike Huawei IAP's class, this stub carries no return code or error message.
 */
public class ProductInfoResult {
    private final List<ProductInfo> mProductInfoList;

    public ProductInfoResult(List<ProductInfo> productInfoList) {
        mProductInfoList = productInfoList;
    }

    public List<ProductInfo> getProductInfoList() {
        return mProductInfoList;
    }
}
