/*
 * Stand-in for the AppCoins billing SDK's purchase request (com.appcoins.sdk.billing.BillingFlowParams):
 * what NorvofenAptoide hands to AppcoinsBillingClient.launchBillingFlow. The stand-in reads the sku,
 * its type and the developer payload.
 */
package com.appcoins.sdk.billing;

public class BillingFlowParams {
    final String sku;
    final String skuType;
    final String developerPayload;

    public BillingFlowParams(String sku, String skuType, String orderReference, String developerPayload, String origin) {
        this.sku = sku;
        this.skuType = skuType;
        this.developerPayload = developerPayload;
    }
}
