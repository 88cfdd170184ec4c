/*
 * Stand-in for the Amazon Appstore's purchase screen (not served). It takes no payment: it gives
 * AppstoreStandIn its answer (unpaid, so no receipt), sends the purchase response to the app's
 * BillingResponseReceiver, and closes.
 */
package com.amazon.appstore.standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.iap.billingclient.api.BillingResponseReceiver;

public class PurchaseScreenActivity extends Activity {

    private static final String TAG = "PurchaseScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String requestId = getIntent().getStringExtra("requestId");
        try {
            AppstoreStandIn.answerPurchase(requestId, getIntent().getStringExtra("sku"));
        } catch (Exception e) {
            Log.e(TAG, "No answer for purchase " + requestId + ": " + e);
        }
        sendBroadcast(new Intent(this, BillingResponseReceiver.class)
                .putExtra("response_type", "purchase_response")
                .putExtra("requestId", requestId));
        finish();
    }
}
