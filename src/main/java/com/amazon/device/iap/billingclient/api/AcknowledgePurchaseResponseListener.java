/*
 * Receives the outcome of BillingClient.acknowledgePurchase as one BillingResult, with no other
 * data.
 */
package com.amazon.device.iap.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
