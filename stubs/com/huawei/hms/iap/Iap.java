/*
 * Stand-in for Huawei IAP's Iap entry point (not served): hands out the stand-in IAP client.
 */
package com.huawei.hms.iap;

import android.content.Context;

public class Iap {
    public static IapClient getIapClient(Context context) {
        return new StandInIapClient(context);
    }
}
