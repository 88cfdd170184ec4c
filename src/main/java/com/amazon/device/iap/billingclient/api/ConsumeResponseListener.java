/*
 * Gets the consume outcome together with the purchase token it concerns.
 */
package com.amazon.device.iap.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
