package gg.ralvolin.billingclient.api;

import android.content.Context;

/**
 * Holds the listener that purchase results are delivered to (the context is not needed for it). After destroy() there is none, so a
 * result that arrives later is dropped with a warning.
 */
class BillingBroadcastManager {
    private PurchasesUpdatedListener mListener;

    BillingBroadcastManager(Context context, PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    PurchasesUpdatedListener getListener() {
        return mListener;
    }

    void destroy() {
        mListener = null;
    }
}
