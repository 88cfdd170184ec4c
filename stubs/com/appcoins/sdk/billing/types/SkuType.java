/*
 * Stand-in for the AppCoins billing SDK's sku types (com.appcoins.sdk.billing.types.SkuType):
 * one-time items and subscriptions; toString() gives the lower-case name.
 */
package com.appcoins.sdk.billing.types;

public enum SkuType {
    inapp,
    subs
}
