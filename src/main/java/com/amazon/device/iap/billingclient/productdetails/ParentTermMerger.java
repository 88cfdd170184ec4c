package com.amazon.device.iap.billingclient.productdetails;

import com.amazon.device.iap.billingclient.api.ProductDetails;
import com.amazon.device.iap.internal.util.IapLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Folds the offers of term subscription products into their parent products.
 */
public class ParentTermMerger {

    private final String TAG = "d";

    private final Map<String, List<String>> parentToTermSkus;
    public ParentTermMerger(Map<String, List<String>> parentToTermSkus) {
        this.parentToTermSkus = parentToTermSkus;
    }

    public List<ProductDetails> mergeTermOffers(List<ProductDetails> productDetailsList) {

        List<ProductDetails> mergedListOfOffers = new ArrayList<>();
        Map<String, ProductDetails> parentTermSkuToPD = new HashMap<>();
        Map<String, ProductDetails> termSkuToPD = new HashMap<>();

        // Cache the parent term sku
        Set<String> parentSkuSet = parentToTermSkus.keySet();

        // Non-subscriptions and parents keep their input order. Any subscription whose id is not a
        // parent key counts as a term and is never returned on its own, even when no parent lists
        // it.
        for (ProductDetails pd: productDetailsList) {

            // Subscription products
            if ("subs".equals(pd.getProductType())) {

                // Check if it is a parent sku
                if (parentSkuSet.contains(pd.getProductId())) {
                    // Store parent term product details to merge later
                    parentTermSkuToPD.put(pd.getProductId(), pd);
                    // Start adding into merged list of products
                    mergedListOfOffers.add(pd);
                } else {
                    // Not a parent term, then it MUST be a term, so just store it
                    termSkuToPD.put(pd.getProductId(), pd);
                }
            } else {
                // Add all other product types
                mergedListOfOffers.add(pd);
            }
        }

        // Now let's merge based on parentTerm->termSkus map and the collected parent term PD
        Set<String> parentTermSkus = parentTermSkuToPD.keySet();
        for (String parentSku : parentTermSkus) {

            ProductDetails pd = parentTermSkuToPD.get(parentSku);

            if (pd != null) {

                List<String> listOfTermSkus = parentToTermSkus.get(parentSku);

                if (listOfTermSkus != null) {
                    for (String termSku : listOfTermSkus) {
                        ProductDetails termPD = termSkuToPD.get(termSku);

                        // Appends to the parent's own offer list in place, which changes the
                        // object passed in. Example: parent P with offer [a] and terms T1 [b], T2
                        // [c] ends with [a, b, c], in term-list order.
                        if (termPD != null) {
                            // Add offers from the term to the parent
                            pd.getSubscriptionOfferDetails().addAll(termPD.getSubscriptionOfferDetails());
                        } else {
                            IapLogger.error(TAG, String.format("Product details is null for term sku %s ", termSku));
                        }
                    }
                } else {
                    IapLogger.error(TAG, String.format("No term skus found for parent sku %s ", parentSku));
                }
            } else {
                IapLogger.error(TAG, String.format("Product details is null for parent sku %s ", parentSku));
            }

        }

        return mergedListOfOffers;
    }

}
