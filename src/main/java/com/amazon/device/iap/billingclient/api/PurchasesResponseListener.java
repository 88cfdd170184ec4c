/*
 * Gets a purchase query's BillingResult along with the purchases it returned.
 */
package com.amazon.device.iap.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
