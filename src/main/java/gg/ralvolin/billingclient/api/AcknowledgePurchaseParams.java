/*
 * Carries one purchase token for an acknowledge call. Instances exist only through Builder,
 * because the constructor is private.
 */
package gg.ralvolin.billingclient.api;

/**
 * The purchase token to acknowledge.
 */
public class AcknowledgePurchaseParams {
    private String mPurchaseToken;

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "AcknowledgePurchaseParams{purchaseToken=" + mPurchaseToken + "}";
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * Returns the same object every time, so later setter calls alter params already built.
         */
        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
