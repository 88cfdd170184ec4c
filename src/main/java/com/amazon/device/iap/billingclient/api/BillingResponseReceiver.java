/*
 * Receives billing broadcasts and passes each intent to the shared billing client instance, if one
 * exists. Errors are logged and never rethrown.
 */
package com.amazon.device.iap.billingclient.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.iap.billingclient.internal.BillingClientImpl;
import com.amazon.device.iap.internal.util.IapLogger;

/**
 * Receiver that forwards billing broadcasts to the billing client.
 */
public final class BillingResponseReceiver extends BroadcastReceiver {

    private static final String TAG = BillingResponseReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            BillingClientImpl client = BillingClientImpl.getInstance();
            // If no client instance exists yet, the broadcast is dropped without any logging.
            if (client != null) {
                client.handleIntent(intent);
            }
        } catch (Exception e) {
            IapLogger.error(TAG, "Error in onReceive: " + e);
        }
    }
}
