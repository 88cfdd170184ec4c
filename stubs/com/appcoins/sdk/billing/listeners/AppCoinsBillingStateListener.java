/*
 * Stand-in for the AppCoins billing SDK's connection listener
 * (com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener).
 */
package com.appcoins.sdk.billing.listeners;

public interface AppCoinsBillingStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
