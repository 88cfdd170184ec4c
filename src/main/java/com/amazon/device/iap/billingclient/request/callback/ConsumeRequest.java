/*
 * Reports the result of consuming one purchase token to a ConsumeResponseListener. The same
 * fulfillment path is used as for acknowledge, with code 0 on success and 6 on failure.
 */
package com.amazon.device.iap.billingclient.request.callback;

import com.amazon.device.iap.billingclient.api.BillingResult;
import com.amazon.device.iap.billingclient.api.ConsumeResponseListener;
import com.amazon.device.iap.billingclient.provider.MainThreadPoster;
import com.amazon.device.iap.model.RequestId;

/**
 * Like acknowledge, but the callback also returns the purchase token. It is kept here because the
 * base class does not store it.
 */
public class ConsumeRequest extends BaseCallbackRequest {
    /**
     * This is the same token the base constructor placed in the fulfillment task's one-element
     * set.
     */
    private final String purchaseToken;
    private final ConsumeResponseListener listener;

    public ConsumeRequest(RequestId requestId, String purchaseToken, ConsumeResponseListener listener) {
        super(requestId, purchaseToken);
        this.purchaseToken = purchaseToken;
        this.listener = listener;
    }

    @Override
    protected void notifyResult(final int responseCode) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // The listener gets the response code wrapped in a BillingResult, plus the token
                // from the constructor. The token is passed whatever the result, so a failed
                // consume can still be matched to its purchase.
                listener.onConsumeResponse(
                        BillingResult.newBuilder()
                                .setResponseCode(responseCode)
                                .build(),
                        purchaseToken);
            }
        }, looper);
    }
}
