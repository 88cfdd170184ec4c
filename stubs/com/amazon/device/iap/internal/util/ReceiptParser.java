/*
 * Stand-in for the Appstore SDK's receipt parser (not served under this name). It reads the receipt
 * JSON that AppstoreStandIn writes: receiptId, sku, itemType, purchaseDate and an optional
 * cancelDate (both epoch milliseconds).
 */
package com.amazon.device.iap.internal.util;

import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.request.ReceiptParseException;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiptParser {

    private ReceiptParser() {
    }

    public static Receipt parseReceipt(JSONObject receipt, String userId, String requestId) {
        try {
            return new ReceiptBuilder()
                    .setReceiptId(receipt.getString("receiptId"))
                    .setSku(receipt.getString("sku"))
                    .setProductType(ProductType.valueOf(receipt.getString("itemType")))
                    .setPurchaseDate(new Date(receipt.getLong("purchaseDate")))
                    .setCancelDate(receipt.has("cancelDate") ? new Date(receipt.getLong("cancelDate")) : null)
                    .build();
        } catch (JSONException e) {
            throw new ReceiptParseException(requestId, e);
        }
    }
}
