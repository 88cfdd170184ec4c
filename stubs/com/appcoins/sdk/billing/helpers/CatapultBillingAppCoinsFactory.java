/*
 * Stand-in for the AppCoins billing SDK's client factory
 * (com.appcoins.sdk.billing.helpers.CatapultBillingAppCoinsFactory). It builds the
 * AppcoinsBillingClient stand-in; the public key is unused, since that client signs nothing.
 */
package com.appcoins.sdk.billing.helpers;

import android.app.Activity;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.PurchasesUpdatedListener;

public class CatapultBillingAppCoinsFactory {
    public static AppcoinsBillingClient BuildAppcoinsBilling(Activity activity, String base64PublicKey,
                                                             PurchasesUpdatedListener listener) {
        return new AppcoinsBillingClient(listener);
    }
}
