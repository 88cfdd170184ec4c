/*
 * Every operation except handleResponse takes a RequestId alongside the caller's params, and most
 * also take the listener that should get the answer. handleResponse takes an incoming Intent
 * instead.
 */
package com.amazon.device.iap.billingclient.internal;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.billingclient.api.AcknowledgePurchaseParams;
import com.amazon.device.iap.billingclient.api.AcknowledgePurchaseResponseListener;
import com.amazon.device.iap.billingclient.api.BillingFlowParams;
import com.amazon.device.iap.billingclient.api.ConsumeParams;
import com.amazon.device.iap.billingclient.api.ConsumeResponseListener;
import com.amazon.device.iap.billingclient.api.ProductDetailsResponseListener;
import com.amazon.device.iap.billingclient.api.PurchasesResponseListener;
import com.amazon.device.iap.billingclient.api.QueryProductDetailsParams;
import com.amazon.device.iap.billingclient.api.SkuDetailsParams;
import com.amazon.device.iap.billingclient.api.SkuDetailsResponseListener;
import com.amazon.device.iap.model.RequestId;

/**
 * Turns each checked BillingClientImpl call into the request that carries it out.
 */
public interface RequestDispatcher {

    void querySkuDetails(RequestId requestId, SkuDetailsParams params, SkuDetailsResponseListener listener);

    /**
     * Product-details counterpart of querySkuDetails, answering through a
     * ProductDetailsResponseListener.
     */
    void queryProductDetails(RequestId requestId, QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    /**
     * Takes no listener, so the flow's outcome is not reported through this call.
     */
    void launchBillingFlow(RequestId requestId, Activity activity, BillingFlowParams params);

    /**
     * Unlike the others, the product type comes before the RequestId.
     */
    void queryPurchases(String productType, RequestId requestId, PurchasesResponseListener listener);

    void acknowledgePurchase(RequestId requestId, AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    /**
     * Its listener is given the purchase token along with the result.
     */
    void consume(RequestId requestId, ConsumeParams params, ConsumeResponseListener listener);

    void handleResponse(Intent intent);
}
