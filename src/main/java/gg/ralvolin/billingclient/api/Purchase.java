/*
 * Keeps the raw purchase JSON verbatim, because a re-serialized JSONObject need not match the
 * signed text. It parses that JSON once in the constructor, which throws JSONException on
 * malformed input. Each getter then reads one field from the parsed object.
 */
package gg.ralvolin.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reported it: its JSON and the signature over exactly that text.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        // optString yields "" for an absent key, so a missing field neither throws nor returns
        // null.
        return mParsedJson.optString("orderId");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return mParsedJson.optString("developerPayload");
    }

    public boolean isAcknowledged() {
        // optBoolean gives false when the key is absent.
        return mParsedJson.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        // Prints the full JSON, purchase token included.
        return "Purchase. Json: " + mOriginalJson;
    }
}
