/*
 * Ties one SKU batch to its SkuDetailsQuery: a SkuDetailsCommand fetches the batch, and the
 * callbacks hand either the parsed list or the failure back to the query's batch counting.
 */
package com.amazon.device.iap.billingclient.skudetails;

import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.device.iap.model.RequestId;

import java.util.List;

public class SkuDetailsRequest extends BaseRequest {
    private final SkuDetailsQuery skuDetailsQuery;

    public SkuDetailsRequest(RequestId requestId, List<String> skus, SkuDetailsQuery skuDetailsQuery) {
        super(requestId);
        this.skuDetailsQuery = skuDetailsQuery;
        this.setTask(new SkuDetailsCommand(this, skus));
    }

    @Override
    public void onFailure() {
        this.skuDetailsQuery.onError();
    }

    @Override
    public void onSuccess() {
        List skuDetailsList = (List) this.getResult().getValue();
        this.skuDetailsQuery.addBatchResults(skuDetailsList);
    }
}
