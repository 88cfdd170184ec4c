/*
 * Wraps, as its task, a LaunchBillingFlowRequest built from the given activity and billing
 * parameters.
 */
package com.amazon.device.iap.billingclient.purchase;

import android.app.Activity;

import com.amazon.device.iap.billingclient.api.BillingFlowParams;
import com.amazon.device.iap.billingclient.api.BillingResult;
import com.amazon.device.iap.billingclient.api.PurchasesUpdatedListener;
import com.amazon.device.iap.billingclient.internal.BillingClientImpl;
import com.amazon.device.iap.billingclient.provider.MainThreadPoster;
import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.device.iap.model.RequestId;

/**
 * Request that launches the billing flow through LaunchBillingFlowRequest and
 * reports a failure to the purchases updated listener.
 */
public class BillingFlowOperation extends BaseRequest {
    public BillingFlowOperation(RequestId requestId, Activity activity, BillingFlowParams billingFlowParams) {
        super(requestId);
        setTask(new LaunchBillingFlowRequest(this, activity, billingFlowParams));
    }

    /**
     * Success sends nothing to the purchases updated listener from this class.
     */
    @Override
    public void onSuccess() {
        // keep it empty
    }

    @Override
    public void onFailure() {
        // Failure is reported with response code 6 and a null purchase list, posted through
        // MainThreadPoster without a looper argument.
        final BillingResult billingResult = BillingResult.newBuilder().setResponseCode(6).build();
        // The listener is read at failure time, so whichever one BillingClientImpl holds then
        // receives the call; with none registered, nothing is posted.
        final PurchasesUpdatedListener purchasesUpdatedListener = BillingClientImpl.getPurchasesUpdatedListener();
        if (purchasesUpdatedListener != null) {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(billingResult, null);
                }
            });
        }
    }
}
