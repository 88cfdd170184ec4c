/*
 * Callback given an int response code and the fetched product details.
 */
package gg.ralvolin.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(int responseCode, List<ProductDetails> productDetailsList);
}
