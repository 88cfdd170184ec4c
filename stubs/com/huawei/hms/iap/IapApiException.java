/*
 * Stand-in for Huawei IAP's IapApiException (not served): a failed IAP call and its Status.
 */
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    private final Status mStatus;

    public IapApiException(Status status) {
        super("IAP status " + status.getStatusCode());
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
