/*
 * Gets the outcome of an acknowledge request as a single BillingResult.
 */
package com.xiaomi.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
