/*
 * Stand-in for the Huawei IAP payment screen (not served). It shows nothing and answers at once:
 * cancelled (return code 60000), unless a test has called StandInIapClient.payNextPurchase, in
 * which case it answers paid (0) with the purchase data and signature the test gave.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        String[] paid = StandInIapClient.takePaidAnswer();
        if (paid == null) {
            result.putExtra(StandInIapClient.KEY_RETURN_CODE, 60000);
            setResult(RESULT_CANCELED, result);
        } else {
            result.putExtra(StandInIapClient.KEY_RETURN_CODE, 0);
            result.putExtra(StandInIapClient.KEY_PURCHASE_DATA, paid[0]);
            result.putExtra(StandInIapClient.KEY_PURCHASE_SIGNATURE, paid[1]);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
