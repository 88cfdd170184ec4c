/*
 * Request for one batch of product details. Its task is a GetProductDetailsRequest, whose onResult
 * stores the parsed list as this request's result. onSuccess or onFailure then forwards that
 * outcome to the owning ProductDetailsBatcher.
 */
package com.amazon.device.iap.billingclient.productdetails;

import com.amazon.device.iap.billingclient.api.ProductDetails;
import com.amazon.device.iap.billingclient.api.QueryProductDetailsParams;
import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.device.iap.model.RequestId;

import java.util.List;

/**
 * ProductDetailsOperation requests the product details of one batch of products
 * and reports the result to its ProductDetailsBatcher.
 */
public class ProductDetailsOperation extends BaseRequest {

    private final ProductDetailsBatcher resultCollector;

    public ProductDetailsOperation(RequestId requestId, List<QueryProductDetailsParams.Product> productList, ProductDetailsBatcher batcher) {
        super(requestId);
        this.resultCollector = batcher;

        setTask(new GetProductDetailsRequest(this, productList));
    }

    @Override
    public void onSuccess() {
        // The cast relies on GetProductDetailsRequest having set a List of ProductDetails as the
        // result value.
        List<ProductDetails> results = (List<ProductDetails>) getResult().getValue();

        resultCollector.addResults(results);

    }

    @Override
    public void onFailure() {
        resultCollector.markFailed();
    }
}
