/*
 * Stand-in for RuStore's Unity SDK listener (ru.rustore.unitysdk.billingclient.callbacks.PaymentResultListener)
 * that answers a purchase. The RuStore SDK is not served as a package.
 */
package ru.rustore.unitysdk.billingclient.callbacks;

import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;

public interface PaymentResultListener {
    void OnSuccess(PaymentResult result);

    void OnFailure(Throwable throwable);
}
