/*
 * A mutable holder that the client creates with the implicit public constructor and then fills
 * through setters. Of its own fields, only the product id and the one-time offer can be read back.
 * BillingHelper reads the offer's currency and micros to price a billing flow. Anything left unset
 * stays null, or 0 for numbers.
 */
package gg.ralvolin.billingclient.api;

/**
 * A product's details, filled in by the client from the store's product info.
 */
public class ProductDetails {
    private String mProductId;
    private String mDescription;
    private String mTitle;
    private String mName;
    private String mProductType;
    private PricingPhase mPricingPhase;
    private OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setName(String name) {
        mName = name;
    }

    /** "inapp" or "subs". */
    public void setProductType(String productType) {
        mProductType = productType;
    }

    public void setPricingPhase(PricingPhase pricingPhase) {
        mPricingPhase = pricingPhase;
    }

    /**
     * BillingHelper dereferences this result without a check when pricing a flow. A product cached
     * for that lookup therefore needs an offer set.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    public void setOneTimePurchaseOfferDetails(OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        mOneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        // Leaves out name, description and prices, so logs show only identity, type and title.
        return "ProductDetails{productId=" + mProductId + ", productType=" + mProductType + ", title=" + mTitle + "}";
    }

    /**
     * Price data tied to a billing period, cycle count and recurring mode; each value is stored
     * exactly as given, with no range checks.
     */
    public static class PricingPhase {
        private String mBillingPeriod;
        private String mFormattedPrice;
        private long mPriceAmountMicros;
        private String mPriceCurrencyCode;
        /**
         * Defaults to 0 when never set.
         */
        private int mBillingCycleCount;
        private int mRecurringMode;

        public void setBillingPeriod(String billingPeriod) {
            mBillingPeriod = billingPeriod;
        }

        public void setFormattedPrice(String formattedPrice) {
            mFormattedPrice = formattedPrice;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            mPriceAmountMicros = priceAmountMicros;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            mPriceCurrencyCode = priceCurrencyCode;
        }

        public void setBillingCycleCount(int billingCycleCount) {
            mBillingCycleCount = billingCycleCount;
        }

        public void setRecurringMode(int recurringMode) {
            mRecurringMode = recurringMode;
        }
    }

    /**
     * The single price of a one-time product; BillingHelper reads its currency and amount.
     */
    public static class OneTimePurchaseOfferDetails {
        private String mFormattedPrice;
        /**
         * Millionths of a currency unit. BillingHelper's toAmount uses BigDecimal.valueOf(micros,
         * 6) and strips trailing zeros, so 990000 becomes "0.99".
         */
        private long mPriceAmountMicros;
        private String mPriceCurrencyCode;

        public void setFormattedPrice(String formattedPrice) {
            mFormattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            mPriceAmountMicros = priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            mPriceCurrencyCode = priceCurrencyCode;
        }
    }
}
