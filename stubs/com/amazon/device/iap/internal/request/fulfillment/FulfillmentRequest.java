/*
 * Stand-in for the Appstore SDK's fulfillment command (not served under this name): tells the
 * Appstore the status (FULFILLED, DELIVERED) of the given receipts.
 */
package com.amazon.device.iap.internal.request.fulfillment;

import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.remote.data.ResponseData;
import com.amazon.sdk.core.net.tasks.RequestTask;

import java.util.Set;

public class FulfillmentRequest extends RequestTask {

    public FulfillmentRequest(BaseRequest request, Set<String> receiptIds, String status) {
        super(request, "purchase_fulfilled", "2.0", request.getRequestId().toString(), "2.10.0.0");
        addParam("receiptIds", receiptIds);
        addParam("fulfillmentResult", status);
    }

    public void setSync(boolean sync) {
        setAsync(!sync);
    }

    public void send() {
        execute();
    }

    @Override
    protected boolean onResult(ResponseData response) {
        return true;
    }
}
