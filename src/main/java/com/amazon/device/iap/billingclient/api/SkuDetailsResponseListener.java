/*
 * Gets a sku query's BillingResult and the list of SkuDetails found.
 */
package com.amazon.device.iap.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
