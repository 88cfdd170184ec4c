/*
 * Gets the single result of BillingClient.startConnection once setup finishes.
 */
package com.amazon.device.iap.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
