/*
 * Instances are made only through Builder. build() returns the builder's own instance, so one
 * builder yields one shared object, and later setter calls keep changing it.
 */
package gg.ralvolin.billingclient.api;

/**
 * What launchBillingFlow buys: the SKU, its type ("inapp" or "subs") and a developer payload.
 */
public class BillingFlowParams {
    private String mSku;
    private String mSkuType;
    private String mDeveloperPayload;

    private BillingFlowParams() {
    }

    /**
     * Null until setSku is called.
     */
    public String getSku() {
        return mSku;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // Includes the developer payload, so logging this object writes the payload out.
        return "BillingFlowParams{sku=" + mSku + ", skuType=" + mSkuType + ", developerPayload=" + mDeveloperPayload + "}";
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        /**
         * Named setType but fills mSkuType, which getSkuType reads back.
         */
        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            mParams.mDeveloperPayload = developerPayload;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
