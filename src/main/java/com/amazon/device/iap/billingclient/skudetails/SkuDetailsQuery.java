/*
 * Splits a SKU details query into batches of up to 100 SKUs, sends one request per batch, and
 * gathers the results. Batches may finish in any order, so details are collected in a concurrent
 * queue and a counter tracks the outstanding batches. Each batch ends through addBatchResults or
 * onError, and both call finishBatch. The call that brings the counter to zero notifies the
 * listener once, with code 6 and a null list if any batch failed, and otherwise with code 0 and
 * all gathered details.
 */
package com.amazon.device.iap.billingclient.skudetails;

import android.os.Looper;

import com.amazon.device.iap.billingclient.api.BillingResult;
import com.amazon.device.iap.billingclient.api.SkuDetails;
import com.amazon.device.iap.billingclient.api.SkuDetailsParams;
import com.amazon.device.iap.billingclient.api.SkuDetailsResponseListener;
import com.amazon.device.iap.billingclient.provider.MainThreadPoster;
import com.amazon.device.iap.internal.util.IapLogger;
import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SkuDetailsQuery {
    private static final String LOG_TAG = "c";
    private final SkuDetailsParams params;
    private final SkuDetailsResponseListener listener;
    private final Looper looper;
    private final ConcurrentLinkedQueue<SkuDetails> details;
    private final AtomicBoolean errored;
    /**
     * Set to the batch count before any request is sent, so an early reply cannot reach zero while
     * later batches are still unsent.
     */
    private final AtomicInteger pendingBatches;

    public SkuDetailsQuery(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        this.params = params;
        this.listener = listener;
        this.looper = Looper.myLooper();
        this.details = new ConcurrentLinkedQueue();
        this.errored = new AtomicBoolean(false);
        this.pendingBatches = new AtomicInteger(0);
    }

    // Notifies the listener once the last outstanding batch has finished
    private void finishBatch() {
        if (this.pendingBatches.decrementAndGet() == 0) {
            if (this.errored.get()) {
                this.notifyError();
            } else {
                this.notifySuccess();
            }
        }
    }

    private void notifyError() {
        this.notifyListener(BillingResult.newBuilder().setResponseCode(6).build(), null);
    }

    private void notifyListener(final BillingResult result, final List<SkuDetails> skuDetails) {
        if (this.listener != null) {
            MainThreadPoster.post(new Runnable() {
                public void run() {
                    SkuDetailsQuery.this.listener.onSkuDetailsResponse(result, skuDetails);
                }
            }, this.looper);
        }

    }

    private void notifySuccess() {
        // The queue is copied into a new list so the listener receives a plain List.
        this.notifyListener(BillingResult.newBuilder().setResponseCode(0).build(), new ArrayList(this.details));
    }

    public void addBatchResults(List<SkuDetails> skuDetailsList) {
        IapLogger.debug(LOG_TAG, "Response from kiwi for QuerySkuDetailsRequest: " + skuDetailsList.toString());
        Iterator iterator = skuDetailsList.iterator();

        while (true) {
            SkuDetails skuDetails;
            String skuType;
            do {
                if (!iterator.hasNext()) {
                    this.finishBatch();
                    return;
                }

                skuDetails = (SkuDetails) iterator.next();
                skuType = this.params.getSkuType();
            } while (skuType != null && !skuType.equals(skuDetails.getType()));

            this.details.add(skuDetails);
        }
    }

    // Requests the SKU details in batches of 100 SKUs
    public void fetchAllBatches() {
        // Ceiling division: 250 SKUs give (250 + 99) / 100 = 3 batches, covering indexes 0-99,
        // 100-199 and 200-249.
        this.pendingBatches.set((this.params.getSkusList().size() + 100 - 1) / 100);

        for (int start = 0; start < this.params.getSkusList().size(); start += 100) {
            List<String> batch = this.params.getSkusList();
            batch = batch.subList(start, Math.min(start + 100, this.params.getSkusList().size()));
            (new SkuDetailsRequest(new RequestId(), batch, this)).execute();
        }

    }

    public void onError() {
        // The flag is set before the count drops, so whichever batch finishes last sees it.
        this.errored.set(true);
        this.finishBatch();
    }
}
