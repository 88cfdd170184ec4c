/*
 * Declares the billing operations and a builder that assembles the concrete client. Calls such as
 * isFeatureSupported, launchBillingFlow and getConnectionState answer at once with an int.
 * Queries, consume and acknowledge answer later through the listener passed with them. The builder
 * forwards its context, app id and purchases listener straight to the implementation's
 * constructor.
 */
package gg.ralvolin.billingclient.api;

import android.app.Activity;
import android.content.Context;

/**
 * A Google-style billing client whose calls answer with int result codes. newBuilder() makes the
 * one implementation, BillingClientImplHuawei.
 */
public abstract class BillingClient {

    public abstract int isFeatureSupported(String feature);

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void querySkuDetailsAsync(SkuDetailsParams skuDetailsParams, SkuDetailsResponseListener listener);

    public abstract void consumeAsync(String purchaseToken, ConsumeResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams acknowledgePurchaseParams, AcknowledgePurchaseResponseListener listener);

    public abstract int getConnectionState();

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams queryPurchasesParams, PurchasesResponseListener listener);

    public abstract int showInAppMessages(Activity activity, InAppMessageParams inAppMessageParams, InAppMessageResponseListener listener);

    /**
     * The store behind this client. The builder makes only the Huawei client, so this is "huawei".
     */
    public String getStoreType() {
        // A fixed value, so a subclass serving a different store has to override it.
        return "huawei";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        /**
         * Optional; left null when setListener is never called, and passed on as is.
         */
        private PurchasesUpdatedListener mListener;
        /**
         * Optional like the listener; build() does not check that it was set.
         */
        private String mAppId;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        /**
         * Each call creates a new client from the values set so far, so one builder can make
         * several clients.
         */
        public BillingClient build() {
            return new BillingClientImplHuawei(mContext, mAppId, mListener);
        }
    }
}
