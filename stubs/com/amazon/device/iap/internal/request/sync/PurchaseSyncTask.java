/*
 * Stand-in for the Appstore SDK's purchase sync command (not served under this name): tells the
 * Appstore whether the app took a purchase response.
 */
package com.amazon.device.iap.internal.request.sync;

import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.remote.data.ResponseData;
import com.amazon.sdk.core.net.tasks.RequestTask;

public class PurchaseSyncTask extends RequestTask {

    public PurchaseSyncTask(BaseRequest request, boolean success) {
        super(request, "purchase_sync", "2.0", request.getRequestId().toString(), "2.10.0.0");
        addParam("success", success);
    }

    @Override
    protected boolean onResult(ResponseData response) {
        return true;
    }
}
