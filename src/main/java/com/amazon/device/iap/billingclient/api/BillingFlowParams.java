/*
 * Holds the arguments for one purchase flow, which must carry either a single SKU details entry or
 * a one-item product details params list, never both and never neither. Callers get a Builder from
 * newBuilder(), fill one of the two paths and call build(), which enforces that choice.
 * ProductDetailsParams pairs a ProductDetails with an offer token and has its own builder, whose
 * result is what the outer builder's list accepts. Getters hand back copies of the lists, so
 * callers cannot change the stored ones.
 */
package com.amazon.device.iap.billingclient.api;

import com.amazon.sdk.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {

    private ArrayList<SkuDetails> skuDetailsList;
    private List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams() {
    }

    /**
     * Returns null when the purchase was built from product details params, because only one of
     * the two lists is ever set.
     */
    public final ArrayList<SkuDetails> getSkuDetailsList() {
        return skuDetailsList == null ? null : new ArrayList(skuDetailsList);
    }

    /**
     * Returns null when the purchase was built from SKU details.
     */
    public final List<ProductDetailsParams> getProductDetailsParamsList() {
        return productDetailsParamsList == null ? null : new ArrayList<>(productDetailsParamsList);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class ProductDetailsParams {

        private final ProductDetails productDetails;
        private final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public final ProductDetails getProductDetails() {
            return productDetails;
        }

        public final String getOfferToken() {
            return offerToken;
        }

        /**
         * Builder for constructing ProductDetailsParams instances.
         */
        public static class Builder {

            private ProductDetails productDetails;
            private String offerToken;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            /**
             * Creates a ProductDetailsParams instance to be used with {@link
             * com.amazon.device.iap.billingclient.api.BillingFlowParams.Builder#setProductDetailsParamsList(List)}
             * @return An instance of ProductDetailsParams
             */
            public ProductDetailsParams build() {
                StringUtils.checkNotNull(productDetails, "Product details");
                // The offer token is required only when the product has at least one subscription
                // offer; with null or empty offer details, for example a one-time product, a null
                // token is accepted.
                if (productDetails.getSubscriptionOfferDetails() != null
                        && productDetails.getSubscriptionOfferDetails().size() != 0) {
                    StringUtils.checkNotNull(offerToken, "Offer token");
                }

                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }

    public static final class Builder {

        private ArrayList<SkuDetails> skuDetailsList;
        private List<ProductDetailsParams> productDetailsParamsList;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            StringUtils.checkNotNull(skuDetails, "SKU details");
            // Each call starts a fresh list, so calling it twice keeps only the last SKU rather
            // than adding to the first.
            this.skuDetailsList = new ArrayList<>();
            this.skuDetailsList.add(skuDetails);
            return this;
        }

        public Builder setProductDetailsParamsList(
                List<ProductDetailsParams> productDetailsParamsList) {
            StringUtils.checkNotEmptyCollection(productDetailsParamsList, "Product details params list");
            // A non-empty list of two or more entries is rejected, so the stored list always holds
            // exactly one entry.
            if (productDetailsParamsList.size() > 1) {
                throw new IllegalArgumentException(
                        "At most 1 item(s) are allowed in a single purchase");
            } else {
                // Copies the caller's list so later changes to it do not reach the built params.
                this.productDetailsParamsList = new ArrayList<>(productDetailsParamsList);
                return this;
            }
        }

        public BillingFlowParams build() {
            // Exactly one path must be set, so both null and both non-null are rejected.
            if (skuDetailsList == null && productDetailsParamsList == null) {
                throw new IllegalArgumentException(
                        "Either SKU details or product details params must be provided");
            } else if (skuDetailsList != null && productDetailsParamsList != null) {
                throw new IllegalArgumentException(
                        "Only one of SKU details or product details params must be provided");
            } else {
                BillingFlowParams params = new BillingFlowParams();
                // The built object takes the builder's list references; this stays isolated
                // because each setter assigns a new list instead of changing the old one.
                params.skuDetailsList = this.skuDetailsList;
                params.productDetailsParamsList = this.productDetailsParamsList;
                return params;
            }
        }
    }
}
