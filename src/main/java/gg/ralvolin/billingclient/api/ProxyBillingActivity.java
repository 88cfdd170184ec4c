package gg.ralvolin.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Starts the store's payment screen (the PendingIntent in "BUY_INTENT") for a result and hands
 * that result to the ResultReceiver in "result_receiver": 0 with the result extras when the screen
 * returned its result, 1 when it returned none or could not be started. Then it finishes.
 */
public class ProxyBillingActivity extends Activity {
    private static final String TAG = "ProxyBillingActivity";

    private static final int REQUEST_CODE_BUY = 100;

    private ResultReceiver mResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResultReceiver = getIntent().getParcelableExtra("result_receiver");
        // A recreated activity is already waiting for the payment screen it started.
        if (savedInstanceState != null) {
            return;
        }
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Unable to start the payment screen", e);
            mResultReceiver.send(1, null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BUY) {
            if (data != null && data.getExtras() != null) {
                mResultReceiver.send(0, data.getExtras());
            } else {
                mResultReceiver.send(1, null);
            }
            finish();
        }
    }
}
