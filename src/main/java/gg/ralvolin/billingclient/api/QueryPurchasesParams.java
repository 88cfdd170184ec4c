/*
 * Single-field params built through Builder. Its build() returns the instance it has been setting,
 * so repeated builds share one object.
 */
package gg.ralvolin.billingclient.api;

/**
 * The product type ("inapp" or "subs") whose owned purchases are asked for.
 */
public class QueryPurchasesParams {
    /**
     * Null until setProductType is called.
     */
    private String mProductType;

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "QueryPurchasesParams{productType=" + mProductType + "}";
    }

    public static class Builder {
        private final QueryPurchasesParams mParams = new QueryPurchasesParams();

        private Builder() {
        }

        public Builder setProductType(String productType) {
            mParams.mProductType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return mParams;
        }
    }
}
