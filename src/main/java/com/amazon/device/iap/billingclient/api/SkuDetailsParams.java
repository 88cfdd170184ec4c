package com.amazon.device.iap.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {

    private final String skuType;
    private final List<String> skusList;

    private SkuDetailsParams(String skuType, List<String> skusList) {
        this.skuType = skuType;
        this.skusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSkuType() {
        return skuType;
    }

    /**
     * A fresh copy on every call: SkuDetailsCommand appends term skus to a sub list of it.
     */
    public List<String> getSkusList() {
        return skusList == null ? null : new ArrayList<>(skusList);
    }

    public static final class Builder {

        private String skuType;
        private List<String> skusList;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList == null ? null : new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        /**
         * Checks nothing: querySkuDetailsAsync reports an empty type or list to its listener.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skuType, skusList);
        }
    }
}
