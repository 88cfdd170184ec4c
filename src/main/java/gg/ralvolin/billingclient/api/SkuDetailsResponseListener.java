/*
 * Callback given an int response code and the fetched SkuDetails list.
 */
package gg.ralvolin.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
