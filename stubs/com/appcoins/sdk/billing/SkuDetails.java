/*
 * Stand-in for the AppCoins billing SDK's sku details (com.appcoins.sdk.billing.SkuDetails).
 * NorvofenAptoide only names it as a list element; nothing makes one.
 */
package com.appcoins.sdk.billing;

public class SkuDetails {
}
