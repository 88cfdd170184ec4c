/*
 * Stand-in for RuStore's Unity SDK listener (ru.rustore.unitysdk.billingclient.callbacks.ConfirmPurchaseListener)
 * that answers a purchase confirmation. The RuStore SDK is not served as a package.
 */
package ru.rustore.unitysdk.billingclient.callbacks;

public interface ConfirmPurchaseListener {
    void OnSuccess();

    void OnFailure(Throwable throwable);
}
