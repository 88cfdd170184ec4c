/*
 * Read-only view of one item's renamed JSON, with the untouched original kept beside it for
 * toString.
 */
package com.amazon.device.iap.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as ProductDetailsParser.createSkuDetails writes them (ItemConstants.ItemDetailKeys).
 */
public final class SkuDetails {

    private final String originalJson;
    private final JSONObject json;

    /**
     * Throws JSONException unless the renamed text is a JSON object; the original is kept
     * unparsed.
     */
    public SkuDetails(String renamedJson, String originalJson) throws JSONException {
        this.json = new JSONObject(renamedJson);
        this.originalJson = originalJson;
    }

    /**
     * Empty, not null, when the key is absent; getType works the same way.
     */
    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json + ", original: " + originalJson;
    }
}
