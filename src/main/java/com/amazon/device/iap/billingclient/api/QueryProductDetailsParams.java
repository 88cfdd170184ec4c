/*
 * Carries a non-empty list of products, each with a product id and product type, for a product
 * details query. Product instances come from their own builder, which requires both fields to be
 * non-empty. The outer builder copies the list it is given. getProductType reports the type of the
 * first entry only.
 */
package com.amazon.device.iap.billingclient.api;

import com.amazon.sdk.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {

    private final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    public List<Product> getProductList() {
        // Returns a copy so callers cannot change the stored list.
        return new ArrayList<>(productList);
    }

    public String getProductType() {
        // The list is never empty after setProductList's checks, so index 0 exists.
        return productList.get(0).getProductType();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Product {

        private final String productId;
        private final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public final String getProductId() {
            return productId;
        }

        public final String getProductType() {
            return productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /** Builder for constructing Product instances. */
        public static class Builder {

            private String productId;
            private String productType;

            private Builder() {}

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            /**
             * Creates a Product instance to be used with {@link
             * QueryProductDetailsParams.Builder#setProductList(List)}.
             *
             * @return An instance of Product.
             */
            public Product build() {
                // Both fields must be non-empty before a Product is created.
                StringUtils.checkNotEmpty(productId, "Product id");
                StringUtils.checkNotEmpty(productType, "Product type");
                return new Product(productId, productType);
            }
        }
    }

    public static class Builder {

        private List<Product> productList;

        private Builder() {}

        public Builder setProductList(List<Product> productList) {
            StringUtils.checkNotNull(productList, "Product list");
            StringUtils.checkNotEmptyCollection(productList, "Product list");
            // Copies the caller's list so later changes to it do not affect the params.
            this.productList = new ArrayList<>(productList);
            return this;
        }

        /**
         * Creates a QueryProductDetailsParams instance.
         */
        public QueryProductDetailsParams build() {
            // Checks the case where setProductList was never called and the list is still null.
            StringUtils.checkNotNull(productList, "Product list");
            return new QueryProductDetailsParams(productList);
        }
    }
}
