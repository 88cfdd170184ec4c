/*
 * Results are made only through Builder, since the constructor is private. Their two fields are
 * final, so a built result stays fixed even if its builder is changed and built again.
 */
package com.xiaomi.billingclient.api;

/** A response code with a debug message. */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Can be reused: each build() makes a new result from the values set so far. */
    public static final class Builder {

        /**
         * Stays 0 when setResponseCode is never called.
         */
        private int responseCode;
        /**
         * Starts as "" so an unset message reads as empty, not null; passing null to
         * setDebugMessage still stores null.
         */
        private String debugMessage = "";

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode, debugMessage);
        }
    }
}
