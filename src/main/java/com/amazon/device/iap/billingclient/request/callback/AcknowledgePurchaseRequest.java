/*
 * Reports the result of acknowledging one purchase token to an
 * AcknowledgePurchaseResponseListener. The base class sends the token as a FULFILLED fulfillment,
 * then calls notifyResult with 0 on success or 6 on failure.
 */
package com.amazon.device.iap.billingclient.request.callback;

import com.amazon.device.iap.billingclient.api.AcknowledgePurchaseResponseListener;
import com.amazon.device.iap.billingclient.api.BillingResult;
import com.amazon.device.iap.billingclient.provider.MainThreadPoster;
import com.amazon.device.iap.model.RequestId;

public class AcknowledgePurchaseRequest extends BaseCallbackRequest {
    private final AcknowledgePurchaseResponseListener listener;

    public AcknowledgePurchaseRequest(RequestId requestId,
                                      String purchaseToken,
                                      AcknowledgePurchaseResponseListener listener) {
        super(requestId, purchaseToken);
        this.listener = listener;
    }

    @Override
    protected void notifyResult(final int responseCode) {
        // The callback is handed to MainThreadPoster along with the looper that the base
        // constructor took from the constructing thread.
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(responseCode).build());
            }
        }, looper);
    }
}
