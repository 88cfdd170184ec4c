/*
 * Stand-in for the AppCoins billing SDK's purchase result listener
 * (com.appcoins.sdk.billing.PurchasesUpdatedListener).
 */
package com.appcoins.sdk.billing;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
