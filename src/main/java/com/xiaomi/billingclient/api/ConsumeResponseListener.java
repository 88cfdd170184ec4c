/*
 * Callback given a consume's result together with the purchase token it concerns.
 */
package com.xiaomi.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
