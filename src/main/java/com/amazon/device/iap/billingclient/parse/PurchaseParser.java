package com.amazon.device.iap.billingclient.parse;

import com.amazon.device.iap.billingclient.api.Purchase;
import com.amazon.device.iap.billingclient.exceptions.UnsupportedPurchaseStatusException;
import com.amazon.device.iap.internal.util.IapLogger;
import com.amazon.device.iap.internal.util.ReceiptParser;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts one receipt JSON into a Purchase and returns null for any receipt that is not to be
 * reported.
 */
public final class PurchaseParser {
    private static final String logTag = "a";

    private PurchaseParser() {}

    /**
     * @param skuJSONObj A JSONObject corresponding to the information of a single SKU.
     * @return The purchase state for the receipt.
     * @throws JSONException
     * @throws UnsupportedPurchaseStatusException
     */
    private static int checkPurchaseState(JSONObject skuJSONObj)
            throws JSONException, UnsupportedPurchaseStatusException {
        // getString throws JSONException when "orderStatus" is absent. Any status other than
        // SUCCESSFUL throws, so 1 is the only value returned.
        PurchaseResponse.RequestStatus orderStatus =
                PurchaseResponse.RequestStatus.safeValueOf(
                        skuJSONObj.getString("orderStatus"));
        if (orderStatus != PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // We ignore receipts which are in any other status then successful.
            throw new UnsupportedPurchaseStatusException(orderStatus);
        }
        // Purchased
        return 1;
    }

    /**
     * @param skuJSONObj A {@link JSONObject} corresponding to the information of a single SKU.
     * @return The sku type for the receipt.
     * @throws JSONException
     */
    private static String getSkuType(JSONObject skuJSONObj) throws JSONException {
        // "itemType" must match a ProductType name exactly, or valueOf throws
        // IllegalArgumentException. Types other than subscription, consumable and entitled yield
        // null.
        ProductType productType =
                ProductType.valueOf(skuJSONObj.getString("itemType"));
        if (productType == ProductType.SUBSCRIPTION) {
            return "subs";
        } else if (productType == ProductType.CONSUMABLE || productType == ProductType.ENTITLED) {
            return "inapp";
        }
        return null;
    }

    /**
     * Translates receipt data into Purchase Data.
     *
     * @param requestedSkuType The type of the SKU being requested, or null to accept any type.
     * @param receiptJSONObj   The receipt information which is in the form of a JSONObject.
     * @param requestId        The ID for the request.
     * @param userId           The ID for the user.
     * @return An Purchase generated from request data.
     * @throws JSONException
     */
    public static Purchase createPurchase(String requestedSkuType,
                                                 JSONObject receiptJSONObj,
                                                 String requestId,
                                                 String userId)
            throws JSONException {
        JSONObject purchaseJSONObj = new JSONObject();
        // A null type here never matches a non-null requested type.
        String skuType = getSkuType(receiptJSONObj);

        // Checks run in this order: type, order status, receipt parsing, cancellation. The first
        // one that fails returns null.
        if (requestedSkuType != null && !requestedSkuType.equals(skuType)) {
            IapLogger.debug(logTag, String.format(
                    "Requested sku type %s does not match with item's sku type %s",
                    requestedSkuType, skuType));
            return null;
        }

        try {
            purchaseJSONObj.put("purchaseState", checkPurchaseState(receiptJSONObj));
            IapLogger.debug(logTag, "Purchase state " + checkPurchaseState(receiptJSONObj));
        } catch (UnsupportedPurchaseStatusException ex) {
            IapLogger.debug(logTag, "Ignoring receipt since: " + ex.getMessage());
            return null;
        }

        Receipt receipt;
        try {
            receipt = ReceiptParser.parseReceipt(receiptJSONObj, userId, requestId);
            IapLogger.debug(logTag, "receipt " + receipt.toJSON());
        } catch (final Throwable ex) {
            IapLogger.error(logTag, "Could not parse receipt from JSON due to error: " + ex);
            return null;
        }

        if (receipt.isCanceled()) {
            IapLogger.debug(logTag, "Ignoring receipt ID: "
                    + receipt.getReceiptId()
                    + " since purchase is cancelled.");
            return null;
        }
        // Product Id
        purchaseJSONObj.put("productId", receipt.getSku());
        // Purchase token
        purchaseJSONObj.put("purchaseToken", receipt.getReceiptId());
        // Purchase time
        if (receipt.getPurchaseDate() != null) {
            // purchaseTime is left out when the receipt has no purchase date. The value is epoch
            // milliseconds.
            purchaseJSONObj.put("purchaseTime", receipt.getPurchaseDate().getTime());
        }
        // Quantity
        purchaseJSONObj.put("quantity", 1);

        IapLogger.debug(logTag, "Final purchase json: " + purchaseJSONObj.toString());

        // The first argument is the translated purchase JSON. The second keeps the raw receipt as
        // received.
        return new Purchase(purchaseJSONObj.toString(), receiptJSONObj.toString());
    }

    /**
     * Parses the receipt string and translates it into Purchase Data.
     *
     * @param requestedSkuType The type of the SKU being requested, or null to accept any type.
     * @param receiptJSONStr   The receipt information which is in the form of a String.
     * @param requestId        The ID for the request.
     * @param userId           The ID for the user.
     * @return An Purchase generated from request data.
     * @throws JSONException
     */
    public static Purchase createPurchase(String requestedSkuType,
                                                 String receiptJSONStr,
                                                 String requestId,
                                                 String userId)
            throws JSONException {
        // Malformed receipt text makes the JSONObject constructor throw JSONException.
        return createPurchase(requestedSkuType,
                new JSONObject(receiptJSONStr), requestId, userId);
    }
}
