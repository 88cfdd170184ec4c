/*
 * Stand-in for the AppCoins billing SDK's purchase (com.appcoins.sdk.billing.Purchase). Only a
 * test-paid AppcoinsBillingClient makes one. Its original JSON names the sku, the token and the
 * developer payload (the SDK's order id); its signature is the bytes the test gave, not a store's.
 */
package com.appcoins.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String skuType;
    private final String token;
    private final String developerPayload;
    private final String originalJson;
    private final byte[] signature;

    Purchase(String token, String sku, String skuType, String developerPayload, byte[] signature) {
        this.token = token;
        this.skuType = skuType;
        this.developerPayload = developerPayload;
        this.signature = signature.clone();
        try {
            originalJson = new JSONObject().put("productId", sku).put("purchaseToken", token)
                    .put("developerPayload", developerPayload).put("purchaseState", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getToken() {
        return token;
    }

    /** 0: purchased. */
    public int getPurchaseState() {
        return 0;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public byte[] getSignature() {
        return signature.clone();
    }

    @Override
    public String toString() {
        return "Purchase" + originalJson;
    }
}
