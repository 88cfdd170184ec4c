/*
 * Builds one remote getItem_data request for a batch of products and turns the reply into
 * ProductDetails for the owning BaseRequest. The constructor sends the requested product ids. When
 * a StringListProvider is available, it also sends every term sku that provider lists under each
 * id, and it remembers the parent-to-term map. onResult parses each returned sku's JSON and skips
 * skus that are missing from the reply or fail to parse. If the map was built, it hands the list
 * to ParentTermMerger, so term offers end up inside their parent products before the result value
 * is set.
 */
package com.amazon.device.iap.billingclient.productdetails;

import android.content.Context;
import android.os.RemoteException;

import com.amazon.sdk.core.net.tasks.RequestTask;
import com.amazon.remote.data.ResponseData;
import com.amazon.device.iap.billingclient.api.ProductDetails;
import com.amazon.device.iap.billingclient.api.QueryProductDetailsParams;
import com.amazon.device.iap.billingclient.internal.BillingClientImpl;
import com.amazon.device.iap.billingclient.internal.StringListProvider;
import com.amazon.device.iap.billingclient.parse.ProductDetailsParser;
import com.amazon.device.iap.billingclient.provider.InformationProviderHolder;
import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.device.iap.internal.util.IapLogger;
import com.amazon.device.iap.internal.util.MetricsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GetProductDetailsRequest extends RequestTask {
    private static final String TAG = "a";

    private final List<String> skus;
    /**
     * Stays null when no provider is found; onResult then returns the parsed list unmerged.
     */
    private Map<String, List<String>> parentTermSkus = null;


    public GetProductDetailsRequest(BaseRequest baseRequest, List<QueryProductDetailsParams.Product> products) {
        super(baseRequest, "getItem_data", "2.0", baseRequest.getRequestId().toString(), "2.10.0.0");
        // Holds the requested ids first, then the term skus. Duplicates can remain here; onResult
        // parses each sku once.
        skus = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : products) {
            skus.add(product.getProductId());
        }

        Context context = BillingClientImpl.getAppContext();
        StringListProvider provider = InformationProviderHolder.getProvider(context);

        // Key: parent, value: corresponding term skus
        if (provider != null) {
            // Every requested id gets an entry, even with an empty term list, so the merger treats
            // each requested subscription id as a parent.
            parentTermSkus = new HashMap<>();
            for (QueryProductDetailsParams.Product product : products) {
                List<String> skusPerProduct = provider.getStringList(context, product.getProductId());
                parentTermSkus.put(product.getProductId(), skusPerProduct);
                skus.addAll(skusPerProduct);
            }
            IapLogger.debug(TAG, "Parent Term SKU Map: " + parentTermSkus);
        } else {
            IapLogger.error(TAG, "Unable to get iap information provider to fetch parent term Sku map.");
        }

        // Sent as a set, so an id requested twice, or a term sku shared by two parents, is asked
        // for once.
        addParam("skus", new HashSet<String>(skus));
    }

    @Override
    protected boolean onResult(ResponseData responseData) throws RemoteException {
        final Map data = responseData.getData();

        IapLogger.debug(TAG, "data: " + data);

        final List<ProductDetails> productDetailsList = new ArrayList<>();
        // The LinkedHashSet keeps first-seen order, with requested ids before term skus, and drops
        // repeats so no sku yields two ProductDetails.
        for (String sku : new LinkedHashSet<>(skus)) {
            // Skus the reply has no entry for are left out without any log.
            if (!data.containsKey(sku)) {
                continue;
            }

            final String itemJson = (String) data.get(sku);

            try {
                ProductDetails productDetails = ProductDetailsParser.createProductDetails(sku, itemJson);
                productDetailsList.add(productDetails);
            } catch (JSONException | IllegalArgumentException e) {
                // A sku whose JSON fails to parse is reported as a metric and dropped; the rest of
                // the batch still goes into the result.
                MetricsHelper.submitJsonParsingExceptionMetrics(getMetricsId(), itemJson, TAG + ".onResult()");
                IapLogger.error(TAG, "Error parsing JSON for SKU " + sku + ": " + e.getMessage());
            }
        }

        BaseRequest originRequest = getRequest();
        // Merge the term offers into their parent products
        List<ProductDetails> mergedProductDetails = parentTermSkus != null
                ? new ParentTermMerger(parentTermSkus).mergeTermOffers(productDetailsList)
                : productDetailsList;
        originRequest.getResult().setValue(mergedProductDetails);

        return true;
    }
}
