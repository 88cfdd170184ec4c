/*
 * Takes a BillingResult together with a list of purchases in a single update call.
 */
package com.amazon.device.iap.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
