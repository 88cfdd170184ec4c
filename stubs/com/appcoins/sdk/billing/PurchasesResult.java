/*
 * Stand-in for the AppCoins billing SDK's answer to AppcoinsBillingClient.queryPurchases
 * (com.appcoins.sdk.billing.PurchasesResult): the owned purchases of one sku type.
 */
package com.appcoins.sdk.billing;

import java.util.List;

public class PurchasesResult {
    private final List<Purchase> purchases;

    PurchasesResult(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
