/*
 * Stand-in for RuStore's Unity SDK listener (ru.rustore.unitysdk.billingclient.callbacks.DeletePurchaseListener)
 * that answers a purchase deletion. The RuStore SDK is not served as a package.
 */
package ru.rustore.unitysdk.billingclient.callbacks;

public interface DeletePurchaseListener {
    void OnSuccess();

    void OnFailure(Throwable throwable);
}
