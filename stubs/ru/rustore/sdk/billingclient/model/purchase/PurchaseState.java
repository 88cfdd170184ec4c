/*
 * Stand-in for RuStore SDK's PurchaseState (ru.rustore.sdk.billingclient.model.purchase): the state
 * NorvofenRuStore checks, PAID. The RuStore SDK is not served as a package.
 */
package ru.rustore.sdk.billingclient.model.purchase;

public enum PurchaseState {
    PAID
}
