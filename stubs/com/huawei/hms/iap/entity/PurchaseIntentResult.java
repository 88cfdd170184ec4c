/*
 * Stand-in for Huawei IAP's PurchaseIntentResult (not served): its Status resolves to the payment
 * screen.
 */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status mStatus;

    public PurchaseIntentResult(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
