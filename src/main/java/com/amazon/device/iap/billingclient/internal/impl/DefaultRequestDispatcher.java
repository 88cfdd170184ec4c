/*
 * Routes each request to a new, single-use operation object and starts it at once, keeping no
 * state between calls. The request id is passed on to the billing flow, purchases, acknowledge and
 * consume operations. The SKU and product details queries never receive it. Incoming intents are
 * filtered by their response-type extra, and only a purchase response leads to further work.
 */
package com.amazon.device.iap.billingclient.internal.impl;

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
import com.amazon.device.iap.billingclient.internal.RequestDispatcher;
import com.amazon.device.iap.billingclient.purchase.BillingFlowOperation;
import com.amazon.device.iap.billingclient.productdetails.ProductDetailsBatcher;
import com.amazon.device.iap.billingclient.purchases.PurchasesQuery;
import com.amazon.device.iap.billingclient.request.callback.AcknowledgePurchaseRequest;
import com.amazon.device.iap.billingclient.request.callback.ConsumeRequest;
import com.amazon.device.iap.billingclient.skudetails.SkuDetailsQuery;
import com.amazon.device.iap.billingclient.request.purchase.PurchasesUpdatedRequest;
import com.amazon.device.iap.internal.util.IapLogger;
import com.amazon.device.iap.model.RequestId;

/**
 * Dispatches each Billing Client request to the operation that handles it.
 */
public class DefaultRequestDispatcher implements RequestDispatcher {

  private static final String TAG = "a";
  /**
   * Intent extra keys read by handleResponse; they must match the keys the sending side puts in
   * the intent.
   */
  private static final String REQUEST_ID_KEY = "requestId";
  private static final String RESPONSE_TYPE_KEY = "response_type";
  private static final String PURCHASE_RESPONSE_TYPE = "purchase_response";

  @Override
  public void querySkuDetails(RequestId requestId, SkuDetailsParams skuDetailsParams, SkuDetailsResponseListener listener) {
    // A fresh SkuDetailsQuery is built per call and fetchAllBatches runs immediately; the
    // requestId is not passed along.
    new SkuDetailsQuery(skuDetailsParams, listener).fetchAllBatches();
  }

  @Override
  public void queryProductDetails(RequestId requestId, QueryProductDetailsParams productDetailsParams, ProductDetailsResponseListener listener) {
    new ProductDetailsBatcher(productDetailsParams, listener).start();
  }

  @Override
  public void launchBillingFlow(RequestId requestId, Activity activity, BillingFlowParams billingFlowParams) {
      new BillingFlowOperation(requestId, activity, billingFlowParams).execute();
  }

  @Override
  public void queryPurchases(String productType, RequestId requestId, PurchasesResponseListener listener) {
    new PurchasesQuery(productType, requestId, listener).execute();
  }

    /**
     * Acknowledges the purchase with the token given in the params.
     */
    @Override
    public void acknowledgePurchase(RequestId requestId,
            AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        // Only the purchase token is taken from params, so the operation never sees the params
        // object itself.
        new AcknowledgePurchaseRequest(requestId, params.getPurchaseToken(), listener).execute();
    }

  @Override
  public void consume(RequestId requestId, ConsumeParams params, ConsumeResponseListener listener) {
    new ConsumeRequest(requestId, params.getPurchaseToken(), listener).execute();
  }

  @Override
  public void handleResponse(Intent intent) {
    IapLogger.debug(TAG, "handleResponse");

    // getStringExtra returns null when the extra is absent, and the next check then ignores the
    // intent.
    String responseType = intent.getStringExtra(RESPONSE_TYPE_KEY);

    if (responseType == null) {
      IapLogger.debug(TAG, "Invalid response type: null");
      return;
    } else {
      IapLogger.debug(TAG, "Found response type: " + responseType);
    }

    // Any other non-null type has already been logged and is dropped without a callback.
    if (PURCHASE_RESPONSE_TYPE.equals(responseType)) {
      String requestIdString = intent.getStringExtra(REQUEST_ID_KEY);
      // The id arrives as a string extra and is rebuilt with RequestId.fromString before the
      // update request runs.
      new PurchasesUpdatedRequest(RequestId.fromString(requestIdString)).execute();
    }
  }
}
