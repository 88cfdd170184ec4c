/*
 * Gets a query's BillingResult together with the list of product details found.
 */
package com.amazon.device.iap.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
