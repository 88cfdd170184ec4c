/*
 * Stand-in for RuStore's Unity SDK listener (ru.rustore.unitysdk.billingclient.callbacks.PurchasesResponseListener)
 * that answers the query of owned purchases. The RuStore SDK is not served as a package.
 */
package ru.rustore.unitysdk.billingclient.callbacks;

import java.util.List;

import ru.rustore.sdk.billingclient.model.purchase.Purchase;

public interface PurchasesResponseListener {
    void OnSuccess(List<Purchase> purchases);

    void OnFailure(Throwable throwable);
}
