/*
 * Stand-in for the AppCoins billing SDK's consume listener
 * (com.appcoins.sdk.billing.listeners.ConsumeResponseListener).
 */
package com.appcoins.sdk.billing.listeners;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
