/*
 * Runs a purchase request whose reply is handled by PurchaseResponseRequest, then reports the
 * outcome to the PurchasesUpdatedListener registered on BillingClientImpl. On success the listener
 * gets code 0 with the list the response task stored. On failure it gets code 6 with a null list.
 * Either way, a PurchaseSyncTask is then started asynchronously, with true after success and false
 * after failure.
 */
package com.amazon.device.iap.billingclient.request.purchase;

import com.amazon.sdk.core.net.tasks.RequestTask;
import com.amazon.device.iap.billingclient.api.BillingResult;
import com.amazon.device.iap.billingclient.api.Purchase;
import com.amazon.device.iap.billingclient.api.PurchasesUpdatedListener;
import com.amazon.device.iap.billingclient.internal.BillingClientImpl;
import com.amazon.device.iap.billingclient.provider.MainThreadPoster;
import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.device.iap.internal.request.sync.PurchaseSyncTask;
import com.amazon.device.iap.model.RequestId;

import java.util.List;

/**
 * Represents request to handle the purchases updated response.
 */
public class PurchasesUpdatedRequest extends BaseRequest {

    public PurchasesUpdatedRequest(RequestId requestId) {
        super(requestId);
        setTask(new PurchaseResponseRequest(this));
    }

    private void notifyPurchasesUpdated(final BillingResult result,
                                        final List<Purchase> purchases) {
        // The listener is read when the result arrives. If none is registered, the result is
        // dropped, but the callers still start the sync task.
        final PurchasesUpdatedListener listener = BillingClientImpl.getPurchasesUpdatedListener();
        if (listener != null) {
            // Unlike the callback requests, no looper is passed to MainThreadPoster here.
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(result, purchases);
                }
            });
        }
    }

    @Override
    public void onSuccess() {
        // This is an unchecked cast of the list PurchaseResponseRequest stored in the result; that
        // list can be empty.
        List<Purchase> purchaseList = (List<Purchase>) getResult().getValue();
        // OK
        notifyPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(0)
                .build(), purchaseList);
        // The sync starts only after the listener notification has been handed to
        // MainThreadPoster.
        RequestTask requestTask = new PurchaseSyncTask(this, true);
        requestTask.setAsync(true);
        requestTask.execute();
    }

    @Override
    public void onFailure() {
        // ERROR
        notifyPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(6)
                .build(), null);
        // On failure the sync task gets false. The listener above receives null purchases, so it
        // must handle a null list.
        RequestTask requestTask = new PurchaseSyncTask(this, false);
        requestTask.setAsync(true);
        requestTask.execute();
    }
}
