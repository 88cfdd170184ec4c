/*
 * Implements the BillingClient API as a single shared instance. Its context, purchases-updated
 * listener and request dispatcher live in static fields. getOrCreate builds the instance on the
 * first call. Later calls only swap in the new context and listener, so every caller gets the same
 * object. Each query, purchase, acknowledge and consume call first checks its arguments, then
 * either posts an error callback or hands a fresh RequestId to the dispatcher. handleIntent
 * forwards incoming intents to that same dispatcher. Connection methods do no setup:
 * startConnection reports success, isReady is always true and endConnection does nothing.
 */
package com.amazon.device.iap.billingclient.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazon.sdk.common.util.ArgumentChecks;
import com.amazon.sdk.common.util.StringUtils;
import com.amazon.device.iap.billingclient.api.AcknowledgePurchaseParams;
import com.amazon.device.iap.billingclient.api.AcknowledgePurchaseResponseListener;
import com.amazon.device.iap.billingclient.api.BillingClient;
import com.amazon.device.iap.billingclient.api.BillingClientStateListener;
import com.amazon.device.iap.billingclient.api.BillingFlowParams;
import com.amazon.device.iap.billingclient.api.BillingResult;
import com.amazon.device.iap.billingclient.api.ConsumeParams;
import com.amazon.device.iap.billingclient.api.ConsumeResponseListener;
import com.amazon.device.iap.billingclient.api.ProductDetailsResponseListener;
import com.amazon.device.iap.billingclient.api.PurchasesResponseListener;
import com.amazon.device.iap.billingclient.api.PurchasesUpdatedListener;
import com.amazon.device.iap.billingclient.api.QueryProductDetailsParams;
import com.amazon.device.iap.billingclient.api.QueryPurchasesParams;
import com.amazon.device.iap.billingclient.api.SkuDetailsParams;
import com.amazon.device.iap.billingclient.api.SkuDetailsResponseListener;
import com.amazon.device.iap.billingclient.internal.impl.DefaultRequestDispatcher;
import com.amazon.device.iap.billingclient.provider.MainThreadPoster;
import com.amazon.device.iap.model.RequestId;

public class BillingClientImpl extends BillingClient {

  private static final String TAG = "a";

  /**
   * Volatile so that getInstance, which reads without the lock, sees the instance that getOrCreate
   * published.
   */
  private static volatile BillingClientImpl INSTANCE;
  private static Context appContext;
  private static PurchasesUpdatedListener purchasesUpdatedListener;

  /**
   * Shared by every instance and assigned only in the private constructor, so the request methods
   * and handleIntent need getOrCreate to have run first.
   */
  private static RequestDispatcher dispatcher;

  private BillingClientImpl(final PurchasesUpdatedListener listener, final Context context) {
    dispatcher = new DefaultRequestDispatcher();
    appContext = context;
    purchasesUpdatedListener = listener;
  }

  BillingClientImpl() {
  }

  /**
   * Returns null until getOrCreate has been called once.
   */
  public static BillingClientImpl getInstance() {
      return INSTANCE;
  }

  /**
   * Synchronized so that two first-time callers cannot both construct an instance and replace the
   * dispatcher.
   */
  public static synchronized BillingClientImpl getOrCreate(final PurchasesUpdatedListener listener, final Context context) {
      if (INSTANCE != null) {
          // A client already exists. Update the refs to the context and listener.
          appContext = context;
          purchasesUpdatedListener = listener;
      } else {
          INSTANCE = new BillingClientImpl(listener, context);
      }
      return INSTANCE;
  }

  public static Context getAppContext() {
      return appContext;
  }

  public static PurchasesUpdatedListener getPurchasesUpdatedListener() {
      return purchasesUpdatedListener;
  }

  @Override
  public boolean isReady() {
      // There is no connection to set up, so this is fixed and does not depend on startConnection
      // or endConnection.
      return true;
  }

  @Override
  public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
      // The listener is checked first because every later error path reports through it.
      ArgumentChecks.checkNotNull(listener, "SkuDetailsResponseListener");

      // Checks run in order: type, then list, then each SKU. The first failure posts one error and
      // returns, so invalid params never reach the dispatcher.
      if (StringUtils.isEmpty(params.getSkuType())) {
        sendSkuDetailsError(listener, "SKU type cannot be null or empty.");
        return;
      }

      if (params.getSkusList() == null || params.getSkusList().isEmpty()) {
        sendSkuDetailsError(listener, "SKUs list cannot be null or empty.");
        return;
      }

      for(String sku : params.getSkusList()) {
          // Because of trim, a whitespace-only entry such as "  " counts as empty and rejects the
          // whole request.
          if (sku.trim().length() == 0) {
              sendSkuDetailsError(listener, "Empty SKU values are not allowed.");
              return;
          }
      }

      RequestId requestId = new RequestId();

      dispatcher.querySkuDetails(requestId, params, listener);
  }

  @Override
  public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
      // Unlike querySkuDetailsAsync, the params go to the dispatcher without any checks.
      ArgumentChecks.checkNotNull(listener, "ProductDetailsResponseListener");
      RequestId requestId = new RequestId();
      dispatcher.queryProductDetails(requestId, params, listener);
  }

  @Override
  public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {

      // Required even on the success path because reportError delivers failures to this listener.
      ArgumentChecks.checkNotNull(getPurchasesUpdatedListener(), "PurchasesUpdatedListener");
      // The size limits apply only to the SKU-details form; a non-null product details list skips
      // these checks.
      if (params.getProductDetailsParamsList() == null) {
          if (params.getSkuDetailsList().isEmpty()) {
            return reportError(5, "SKU details list cannot be empty.");
          }
          // Example: three SKU details give code -2 and the message "3 items were provided, but
          // the maximum number of items allowed in a purchase is 1".
          if (params.getSkuDetailsList().size() > 1) {
            return reportError(
                -2,
                params.getSkuDetailsList().size() + " items were provided, but the maximum number of items allowed in a purchase is 1");
          }
      }

      RequestId requestId = new RequestId();

      dispatcher.launchBillingFlow(requestId, activity, params);

      // Code 0 is returned as soon as the request is handed to the dispatcher, before the flow has
      // run.
      return BillingResult.newBuilder().setResponseCode(0).build();
  }

  @Override
  public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
    ArgumentChecks.checkNotNull(listener, "PurchasesResponseListener");

    // Null or empty gets its own message. Any other value must equal "inapp" or "subs" exactly, so
    // "Subs" is rejected as unsupported.
    if (StringUtils.isEmpty(skuType)) {
        sendPurchasesError(listener, "SKU type cannot be null or empty.");
        return;
    } else if (!"inapp".equals(skuType)
            && !"subs".equals(skuType)) {
            sendPurchasesError(listener, "Unsupported SKU type " + skuType + " provided.");
            return;
    }

    RequestId requestId = new RequestId();
    dispatcher.queryPurchases(skuType, requestId, listener);
  }

  @Override
  public void queryPurchasesAsync(QueryPurchasesParams queryPurchasesParams, PurchasesResponseListener listener) {
      ArgumentChecks.checkNotNull(listener, "PurchasesResponseListener");

      String productType = queryPurchasesParams.getProductType();
      // There is no separate empty check: a null type fails both comparisons and yields
      // "Unsupported product type null provided."
      if (!"inapp".equals(productType)
              && !"subs".equals(productType)) {
          sendPurchasesError(listener, "Unsupported product type " + productType + " provided.");
          return;
      }

      RequestId requestId = new RequestId();
      dispatcher.queryPurchases(productType, requestId, listener);
  }

  @Override
  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
      // The token is checked before the listener, so a call missing both fails on the token.
      ArgumentChecks.checkNotNull(params.getPurchaseToken(), "Purchase token");
      ArgumentChecks.checkNotNull(listener, "AcknowledgePurchaseResponseListener");
      RequestId requestId = new RequestId();
      dispatcher.acknowledgePurchase(requestId, params, listener);
  }

  @Override
  public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
    ArgumentChecks.checkNotNull(params.getPurchaseToken(), "Purchase token");
    ArgumentChecks.checkNotNull(listener, "ConsumeResponseListener");

    RequestId requestId = new RequestId();
    dispatcher.consume(requestId, params, listener);
  }

  /**
   * Sends a BillingResult with an OK response code to the listener.
   */
  @Override
  public void startConnection(final BillingClientStateListener listener) {
      // The callback goes through MainThreadPoster with the calling thread's looper, which is null
      // on a thread that has none.
      MainThreadPoster.post(new Runnable() {
          @Override
          public void run() {
              listener.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(0).build());
          }
      }, Looper.myLooper());
  }

  /**
   * There is no connection to close, so this method does nothing.
   */
  @Override
  public void endConnection() {
  }

  @Override
  public int getConnectionState() {
      // Fixed value with no state behind it; endConnection does not change it.
      return 2;
  }

  @Override
  public BillingResult isFeatureSupported(String feature) {
      // Only these two strings are supported. Every other value gets code -2 and a message that
      // names the feature.
      if ("subscriptions".equals(feature)
          || "fff".equals(feature)) {
        return BillingResult.newBuilder().setResponseCode(0).build();
      } else {
          String featureName;
          // Only this value is renamed in the message. Others appear as given, so "xyz" gives
          // "Client does not support xyz."
          if (feature.equals("bbb")) {
              featureName = "in-app messaging";
          } else {
              featureName = feature;
          }

          return BillingResult.newBuilder().setResponseCode(-2)
              .setDebugMessage("Client does not support " + featureName + ".")
              .build();
      }
  }

  public void handleIntent(Intent intent) {
    // Forwards the intent unchanged; the dispatcher decides from its extras whether to act on it.
    dispatcher.handleResponse(intent);
  }

  /**
   * Posts, on the calling thread's looper, a result with code 5, the given message and null SKU
   * details.
   */
  private void sendSkuDetailsError(final SkuDetailsResponseListener listener, final String debugMsg) {
      MainThreadPoster.post(new Runnable() {
          @Override
          public void run() {
              listener.onSkuDetailsResponse(
                      BillingResult.newBuilder().setResponseCode(5)
                              .setDebugMessage(debugMsg)
                              .build(),
                      null);
          }
      }, Looper.myLooper());
  }

  /**
   * The same result is both returned to the caller and posted to the purchases-updated listener
   * with a null purchase list.
   */
  private BillingResult reportError(final int responseCode, final String message) {

      final BillingResult result =
              BillingResult.newBuilder()
                      .setResponseCode(responseCode)
                      .setDebugMessage(message)
                      .build();

      MainThreadPoster.post(
              new Runnable() {
                  @Override
                  public void run() {
                      getPurchasesUpdatedListener().onPurchasesUpdated(result, null);
                  }
              });

      return result;
  }


    /**
     * Same shape as sendSkuDetailsError but for purchase queries: code 5, the message and a null
     * purchase list.
     */
    protected void sendPurchasesError(final PurchasesResponseListener listener, final String debugMsg) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(
                        BillingResult.newBuilder().setResponseCode(5)
                                .setDebugMessage(debugMsg)
                                .build(),
                        null);
            }
        }, Looper.myLooper());
    }
}
