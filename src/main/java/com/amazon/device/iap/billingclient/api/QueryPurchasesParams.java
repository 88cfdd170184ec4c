/*
 * Carries the product type for a purchases query, which the builder requires to be non-empty when
 * build() is called.
 */
package com.amazon.device.iap.billingclient.api;

import com.amazon.sdk.common.util.StringUtils;

public class QueryPurchasesParams {

    private final String productType;
    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public final String getProductType() {
        return productType;
    }

    public static class Builder {

        private String productType;

        private Builder() {}

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Creates a QueryPurchasesParams instance.
         */
        public QueryPurchasesParams build() {
            // The check happens here rather than in the setter, so setting null and then a valid
            // value is allowed.
            StringUtils.checkNotEmpty(productType, "Product type");
            return new QueryPurchasesParams(productType);
        }
    }
}
