package com.amazon.device.iap.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as ProductDetailsParser.createProductDetails writes it (BillingConstants' key names).
 */
public final class ProductDetails {

    private final String originalJson;
    private final JSONObject json;
    /**
     * One list per object, so ParentTermMerger can add a term's offers to it. Never null for
     * subscriptions, even when the JSON has no offers; null for one-time products.
     */
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public ProductDetails(String renamedJson, String originalJson) throws JSONException {
        this.json = new JSONObject(renamedJson);
        this.originalJson = originalJson;
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers != null || "subs".equals(getProductType())) {
            subscriptionOfferDetails = new ArrayList<>();
            for (int i = 0; offers != null && i < offers.length(); i++) {
                subscriptionOfferDetails.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
            }
        } else {
            subscriptionOfferDetails = null;
        }
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails: " + json + ", original: " + originalJson;
    }

    public static final class SubscriptionOfferDetails {

        private final String offerToken;

        SubscriptionOfferDetails(JSONObject offer) {
            offerToken = offer.optString("offerIdToken");
        }

        /** Give it to BillingFlowParams.ProductDetailsParams to buy this offer's term. */
        public String getOfferToken() {
            return offerToken;
        }
    }
}
