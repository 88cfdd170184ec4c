/*
 * Wraps an int response code. Unlike the other params builders here, each build() creates a fresh
 * result that copies the current code, so the builder can be reused.
 */
package gg.ralvolin.billingclient.api;

/**
 * A response code; this client sets no debug message, so that is always empty.
 */
public class BillingResult {
    private int mResponseCode;

    private BillingResult() {
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return "";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Defaults to 0 when setResponseCode is never called.
         */
        private int mResponseCode;

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.mResponseCode = mResponseCode;
            return result;
        }
    }
}
