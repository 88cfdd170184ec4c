/*
 * Parses the JSON once at construction, throwing JSONException if it is malformed, and keeps the
 * raw text for toString. The getters read single fields with opt calls, so absent keys give "" or
 * 0 instead of throwing.
 */
package gg.ralvolin.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as JSON (productId, type, price, price_amount_micros, price_currency_code,
 * title, description) and the store they came from.
 */
public class SkuDetails {
    private final String mOriginalJson;
    private final String mStoreType;
    private final JSONObject mParsedJson;

    public SkuDetails(String jsonSkuDetails, String storeType) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mStoreType = storeType;
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public long getPriceAmountMicros() {
        // 0 when the key is absent or not a number; BillingHelper scales it down by a million to
        // get the order amount.
        return mParsedJson.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mParsedJson.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails(" + mStoreType + "): " + mOriginalJson;
    }
}
