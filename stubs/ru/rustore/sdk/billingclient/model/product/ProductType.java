/*
 * Stand-in for RuStore SDK's ProductType (ru.rustore.sdk.billingclient.model.product), the kinds of
 * product NorvofenRuStore tells apart. The RuStore SDK is not served as a package.
 */
package ru.rustore.sdk.billingclient.model.product;

public enum ProductType {
    CONSUMABLE,
    SUBSCRIPTION
}
