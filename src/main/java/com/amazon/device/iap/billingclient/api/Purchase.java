/*
 * Wraps a purchase record given as a JSON string, and reads each field on demand from the parsed
 * JSONObject rather than caching it. The constructor parses the string, then checks that the
 * purchase token and product list are non-empty, that the state is one of the three PurchaseState
 * values and that the time is not negative. Construction fails on a bad record. Equality and
 * hashing use the raw JSON text. A second JSON string is stored as given and only returned by
 * getKiwiJson.
 */
package com.amazon.device.iap.billingclient.api;

import com.amazon.sdk.common.util.StringUtils;
import com.amazon.sdk.common.util.StringValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {

    private final String purchaseJsonString;
    /**
     * Parsed once from purchaseJsonString; every getter reads from this object.
     */
    private final JSONObject purchaseJsonObject;
    private final String kiwiJson;

    public Purchase(String jsonPurchaseInfo, String kiwiJson) throws JSONException {
        StringUtils.checkNotEmpty(jsonPurchaseInfo, "jsonPurchaseInfo");
        purchaseJsonString = jsonPurchaseInfo;
        purchaseJsonObject = new JSONObject(purchaseJsonString);
        this.kiwiJson = kiwiJson;
        // Runs after both fields are set, because each check reads through the getters: first the
        // token, then products, then state, then time.
        StringUtils.checkNotEmpty(getPurchaseToken(), "purchaseToken");
        StringUtils.checkNotEmptyCollection(getSkus(), "productId");
        this.validatePurchaseState();
        this.validatePurchaseTime();
    }

    public int getPurchaseState() {
        // A missing purchaseState counts as PURCHASED (1), so records without the field pass
        // validation.
        return purchaseJsonObject.optInt("purchaseState", Purchase.PurchaseState.PURCHASED);
    }

    public long getPurchaseTime() {
        // A missing purchaseTime reads as 0, which passes the non-negative check.
        return purchaseJsonObject.optLong("purchaseTime");
    }

    public String getOriginalJson() {
        return purchaseJsonString;
    }

    public String getPurchaseToken() {
        return purchaseJsonObject.optString("purchaseToken");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        // Read either the productIds array or the single productId field
        if (purchaseJsonObject.has("productIds")) {
        JSONArray productIdsJson = purchaseJsonObject.optJSONArray("productIds");
        if (productIdsJson != null) {
            for (int i = 0; i < productIdsJson.length(); i++) {
                    String productId = productIdsJson.optString(i);
                    // Empty entries are skipped, so ["a", ""] yields just [a].
                    if (!StringValidator.isEmpty(productId)) {
                        skus.add(productId);
                    }
                }
            }
        } else if (purchaseJsonObject.has("productId")) {
            String productId = purchaseJsonObject.optString("productId");
            if (!StringValidator.isEmpty(productId)) {
                skus.add(productId);
            }
        }
        return skus;
    }

    public List<String> getProducts() {
        return getSkus();
    }

    public int getQuantity() {
        // Defaults to 1 when quantity is absent.
        return purchaseJsonObject.optInt("quantity", 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Purchase)) {
            return false;
        }
        Purchase other = (Purchase) obj;
        // Compares raw text, so the same data with different key order or whitespace is not equal.
        return purchaseJsonString.equals(other.purchaseJsonString);
    }

    @Override
    public int hashCode() {
        return purchaseJsonString.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + purchaseJsonString;
    }

    private void validatePurchaseState() {
        // Only 0, 1 and 2 are accepted; for example a purchaseState of 3 throws
        // IllegalArgumentException.
        List<Integer> validStates = Arrays.asList(PurchaseState.UNSPECIFIED_STATE,
                PurchaseState.PURCHASED, PurchaseState.PENDING);
        if (!validStates.contains(getPurchaseState())) {
            throw new IllegalArgumentException("Invalid purchaseState provided: "
                    + getPurchaseState());
        }
    }

    private void validatePurchaseTime() {
        if (getPurchaseTime() < 0) {
            throw new IllegalArgumentException("purchaseTime can never be negative. Value provided: "
                    + getPurchaseTime());
        }
    }

    /**
     * Returns Kiwi JSON.
     * @return Kiwi JSON.
     */
    public String getKiwiJson() {
        return kiwiJson;
    }

    /**
     * These values represent the possible states of a purchase.
     */
    public @interface PurchaseState {

        /**
         * Purchase state unspecified.
         */
        int UNSPECIFIED_STATE = 0;

        /**
         * The purchase is complete.
         */
        int PURCHASED = 1;

        /**
         * The purchase is not complete yet.
         */
        int PENDING = 2;
    }
}
