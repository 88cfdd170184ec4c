package com.amazon.device.iap.billingclient.request.callback;

import android.os.Looper;

import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.device.iap.internal.request.fulfillment.FulfillmentRequest;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;

import java.util.HashSet;
import java.util.Set;

/**
 * Base class for the callback pattern in the compatibility layer
 */
public abstract class BaseCallbackRequest extends BaseRequest {
    protected final Looper looper;

    public BaseCallbackRequest(RequestId requestId, String purchaseToken) {
        super(requestId);
        Set<String> purchaseTokens = new HashSet<>();
        purchaseTokens.add(purchaseToken);
        // Acknowledge and consume both go out as a fulfillment of exactly this one purchase token,
        // marked FULFILLED.
        setTask(new FulfillmentRequest(this, purchaseTokens, FulfillmentResult.FULFILLED.toString()));
        // Captured on the constructing thread, not the thread that delivers the result, and later
        // passed to MainThreadPoster.post.
        looper = Looper.myLooper();
    }

    @Override
    public void onSuccess() {
        // OK
        notifyResult(0);
    }

    @Override
    public void onFailure() {
        // ERROR
        notifyResult(6);
    }

    protected abstract void notifyResult(int responseCode);
}
