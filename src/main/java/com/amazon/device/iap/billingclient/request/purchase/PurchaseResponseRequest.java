/*
 * Handles the purchase_response reply for a purchase request. It reads one receipt string from the
 * response body and turns it into at most one Purchase through PurchaseParser. It stores a list on
 * the owning request's result and returns whether a purchase was found. The list is stored on
 * every path that returns, and is empty when no usable receipt came back.
 */
package com.amazon.device.iap.billingclient.request.purchase;

import android.os.RemoteException;

import com.amazon.sdk.core.net.tasks.RequestTask;
import com.amazon.sdk.common.util.StringUtils;
import com.amazon.remote.data.ResponseData;
import com.amazon.device.iap.billingclient.api.Purchase;
import com.amazon.device.iap.billingclient.parse.PurchaseParser;
import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.device.iap.internal.util.IapLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PurchaseResponseRequest extends RequestTask {
    protected static final String responseType = "purchase_response";
    private static final String logTag = "a";

    /**
     * Package-private. The owning request's ID string is passed as this task's request identifier,
     * along with the fixed response type and version strings.
     */
    PurchaseResponseRequest(BaseRequest baseRequest) {
        super(baseRequest, responseType, "2.0", baseRequest.getRequestId().toString(),
                "2.10.0.0");
    }

    @Override
    protected boolean onResult(ResponseData responseData) throws JSONException, RemoteException {
        final Map<String, Object> responseBodyMap = responseData.getData();
        IapLogger.debug(logTag, "Billing purchase response: " + responseBodyMap);

        // requestId comes from this task's own request parameters, while userId and receipt come
        // from the reply body. A missing key yields null here.
        String requestId = (String) getRequestParams().get("requestId");
        String userId = (String) responseBodyMap.get("userId");
        String receiptJSON = (String) responseBodyMap.get("receipt");
        List<Purchase> purchaseList = new ArrayList<>();

        // For a missing or empty receipt, an empty list is still stored before returning false.
        if (StringUtils.isEmpty(receiptJSON)) { // No valid receipts.
            getRequest().getResult().setValue(purchaseList);
            return false;
        }

        // Passing null as the requested type lets any sku type through the type check. The parser
        // returns null for a non-successful order status, a cancelled receipt or a receipt it
        // cannot parse. It throws JSONException for malformed JSON or a missing itemType.
        Purchase purchase = PurchaseParser.createPurchase(null, receiptJSON, requestId, userId);

        if (purchase != null) { // Success. Return the purchase.
            purchaseList.add(purchase);
            getRequest().getResult().setValue(purchaseList);
            return true;
        } else { // No valid receipts.
            getRequest().getResult().setValue(purchaseList);
            return false;
        }
    }
}
