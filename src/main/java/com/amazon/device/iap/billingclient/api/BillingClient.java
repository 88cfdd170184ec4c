/*
 * Abstract set of billing calls. Most report through a listener passed in, while isReady,
 * launchBillingFlow, getConnectionState and isFeatureSupported answer directly.
 */
package com.amazon.device.iap.billingclient.api;

import android.app.Activity;

/**
 * The billing client's public calls. BillingClientImpl.getOrCreate gives the one implementation.
 */
public abstract class BillingClient {

    public abstract boolean isReady();

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    /**
     * Returns its result at once, unlike the query calls that answer through listeners.
     */
    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    /**
     * Queries by a bare product-type string; the overload below takes a QueryPurchasesParams
     * object instead.
     */
    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    /**
     * The setup outcome arrives through the given listener's onBillingSetupFinished.
     */
    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract int getConnectionState();

    public abstract BillingResult isFeatureSupported(String feature);
}
