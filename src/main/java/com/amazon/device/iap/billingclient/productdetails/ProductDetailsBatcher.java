/*
 * Splits a product details query into batches of at most 100 products, runs a
 * ProductDetailsOperation for each, and gathers their answers into one listener call. start sets
 * the pending count to the number of batches before launching any of them. Each operation reports
 * through addResults or markFailed, and both decrement that count. The call that brings the count
 * to zero delivers one of two outcomes, posted to the looper of the thread that created the
 * batcher. If no batch failed, it delivers all collected details with response code 0; otherwise
 * it delivers response code 6 with a null list.
 */
package com.amazon.device.iap.billingclient.productdetails;

import android.os.Looper;

import com.amazon.device.iap.billingclient.api.BillingResult;
import com.amazon.device.iap.billingclient.api.ProductDetails;
import com.amazon.device.iap.billingclient.api.ProductDetailsResponseListener;
import com.amazon.device.iap.billingclient.api.QueryProductDetailsParams;
import com.amazon.device.iap.billingclient.provider.MainThreadPoster;
import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ProductDetailsBatcher {
    private static final int BATCH_SIZE = 100;
    private final Looper looper;
    private final QueryProductDetailsParams queryParams;
    private final ProductDetailsResponseListener listener;

    // temporary storage for the actually received ProductDetails
    private final ConcurrentLinkedQueue<ProductDetails> results;

    private final AtomicBoolean failed;
    /**
     * Counts batches not yet reported; it is set once in start and only decremented afterwards.
     */
    private final AtomicInteger pendingBatches;

    public ProductDetailsBatcher(
            QueryProductDetailsParams params,
            ProductDetailsResponseListener responseListener) {
        queryParams = params;
        listener = responseListener;
        // Captured at construction for posting the listener call; Looper.myLooper() is null on a
        // thread without a looper.
        looper = Looper.myLooper();
        results = new ConcurrentLinkedQueue<>();
        failed = new AtomicBoolean(false);
        pendingBatches = new AtomicInteger(0);
    }

    public void start() {
        // Ceiling division: 250 products give (250 + 99) / 100 = 3 batches, and an empty list
        // gives 0, so no batch starts. The count is set before the first execute so that an early
        // callback cannot decrement a count not yet set.
        pendingBatches.set((queryParams.getProductList().size() + BATCH_SIZE - 1) / BATCH_SIZE);

        int i = 0;
        while (i < queryParams.getProductList().size()) {
            // For 250 products the slices are [0,100), [100,200) and [200,250); subList gives
            // views of the caller's list, not copies.
            List<QueryProductDetailsParams.Product> batch = queryParams.getProductList().subList(i, Math.min(i + BATCH_SIZE, queryParams.getProductList().size()));
            new ProductDetailsOperation(new RequestId(), batch, this).execute();
            i += BATCH_SIZE;
        }
    }

    public void addResults(List<ProductDetails> productDetailsList) {
        results.addAll(productDetailsList);
        checkCompletion();
    }

    public void markFailed() {
        failed.set(true);
        checkCompletion();
    }

    private void checkCompletion() {
        // Only the last report sees zero, so the listener fires once, and a failure flagged by any
        // batch decides the outcome.
        if (pendingBatches.decrementAndGet() == 0) {
            if (failed.get()) {
                deliverFailure();
            } else {
                deliverSuccess();
            }
        }
    }

    private void deliverSuccess() {
        final BillingResult billingResult = BillingResult.newBuilder().setResponseCode(0).build();
        // Copies the queue into a list; the order follows the order of addResults calls, not the
        // request order.
        notifyListener(billingResult, new ArrayList<>(results));
    }

    private void deliverFailure() {
        final BillingResult billingResult = BillingResult.newBuilder().setResponseCode(6).build();
        notifyListener(billingResult, null);
    }

    private void notifyListener(BillingResult billingResult, List productDetails) {
        if (listener != null) {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProductDetailsResponse(billingResult, productDetails);
                }
            }, looper);
        }
    }
}
