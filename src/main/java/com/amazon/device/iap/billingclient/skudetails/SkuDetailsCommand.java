/*
 * Builds and handles a remote request for item data on a batch of SKUs. At construction it looks
 * up a parent term SKU for each requested SKU through an information provider, appends those
 * parents to the SKU list, and sends the de-duplicated list. When the response arrives, each SKU
 * in the extended list that has an entry in the response is parsed into a details object with the
 * help of the parent map. The resulting list becomes the request's result value.
 */
package com.amazon.device.iap.billingclient.skudetails;

import android.content.Context;
import android.os.RemoteException;

import com.amazon.sdk.core.net.tasks.RequestTask;
import com.amazon.remote.data.ResponseData;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SkuDetailsCommand extends RequestTask {
    private static final String LOG_TAG = "a";
    /**
     * Maps a requested SKU to the first entry the provider returned for it, and SKUs with no
     * entries are absent.
     */
    private Map<String, String> parentTermSkuMap;
    private final List<String> skus;

    public SkuDetailsCommand(BaseRequest request, List<String> skus) {
        super(request, "getItem_data", "2.0", request.getRequestId().toString(), "2.10.0.0");
        this.skus = skus;
        this.loadParentTermSkus();
        // Runs after loadParentTermSkus so the parent SKUs are part of the request. The HashSet
        // drops duplicates, such as a parent shared by two SKUs.
        this.addParam("skus", new HashSet(skus));
    }

    // Maps each SKU to its parent term SKU and adds the parent SKUs to the query
    private void loadParentTermSkus() {
        Context context = BillingClientImpl.getAppContext();
        StringListProvider provider = InformationProviderHolder.getProvider(context);
        parentTermSkuMap = new HashMap();
        if (provider != null) {
            List parentSkus = new ArrayList();
            Iterator iterator = skus.iterator();
            while (iterator.hasNext()) {
                String sku = (String) iterator.next();
                List termSkus = provider.getStringList(context, sku);
                // Only the first entry of the provider's list is used as the parent.
                if (termSkus.size() > 0) {
                    ((Map) parentTermSkuMap).put(sku, termSkus.get(0));
                    parentSkus.add(termSkus.get(0));
                }
            }
            // Adds to the list passed to the constructor, so getSkus and onResult see the parents
            // too.
            skus.addAll(parentSkus);
            IapLogger.debug(LOG_TAG, "Parent Term SKU Map: " + parentTermSkuMap);
        } else {
            IapLogger.error(LOG_TAG, "Unable to get iap information provider to fetch parent term Sku map.");
        }
    }

    public List<String> getSkus() {
        return skus;
    }

    public Map<String, String> getParentTermSkuMap() {
        return parentTermSkuMap;
    }

    @Override
    protected boolean onResult(ResponseData response) throws RemoteException {
        Map data = response.getData();
        IapLogger.debug(LOG_TAG, "QuerySkuDetails command response: " + data);
        ArrayList skuDetailsList = new ArrayList();
        Iterator iterator = skus.iterator();
        while (true) {
            String sku;
            do {
                if (!iterator.hasNext()) {
                    IapLogger.debug(LOG_TAG, "Query SKU Details response: " + skuDetailsList);
                    getRequest().getResult().setValue(skuDetailsList);
                    return true;
                }
                sku = (String) iterator.next();
            } while (!data.containsKey(sku));

            String json = (String) data.get(sku);

            try {
                skuDetailsList.add(ProductDetailsParser.createSkuDetails(sku, json, parentTermSkuMap));
            } catch (JSONException | IllegalArgumentException e) {
                MetricsHelper.submitJsonParsingExceptionMetrics(getMetricsId(), json, LOG_TAG + ".onResult()");
                IapLogger.error(LOG_TAG, "Error parsing JSON for SKU " + sku + ": " + e.getMessage());
            }
        }
    }
}
