/*
 * Stand-in for the Amazon Appstore app, which answers the billing client's commands on a device
 * (it is not served). Items come from the app's asset amazon.sdktester.json: each key is a sku, a
 * SUBSCRIPTION entry is a term of the parent its "subscriptionParent" names. Nothing is paid: the
 * purchase screen's answer carries no receipt and purchase updates list none. Only tests switch it
 * to paid (setPaid); then each purchase leaves a receipt. Fulfillments are always accepted.
 */
package com.amazon.appstore.standin;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.iap.billingclient.internal.BillingClientImpl;
import com.amazon.remote.data.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppstoreStandIn {

    private static final String CATALOG_FILE = "amazon.sdktester.json";
    private static final String USER_ID = "standin-user";
    /** The most skus one item data command may ask for. */
    private static final int MAX_ITEMS = 100;
    private static final int PAGE_SIZE = 10;

    private static boolean paid;
    private static final List<JSONObject> receipts = new ArrayList<>();
    /** Purchase request id -> the receipt its purchase screen left. */
    private static final Map<String, String> purchaseAnswers = new HashMap<>();
    /** Receipt id -> the last fulfillment status reported for it. */
    private static final Map<String, String> fulfillments = new HashMap<>();

    private AppstoreStandIn() {
    }

    /** Answers one command; null means the command failed. */
    public static synchronized ResponseData send(String action, Map<String, Object> params) throws IOException, JSONException {
        Map<String, Object> data = new HashMap<>();
        switch (action) {
            case "getItem_data":
                Collection<String> skus = (Collection<String>) params.get("skus");
                if (skus.size() > MAX_ITEMS) {
                    return null;
                }
                JSONObject catalog = readCatalog();
                for (String sku : skus) {
                    JSONObject item = itemData(catalog, sku);
                    if (item != null) {
                        data.put(sku, item.toString());
                    }
                }
                break;
            case "purchase_item":
                data.put("purchaseItemIntent", new Intent(context(), PurchaseScreenActivity.class)
                        .putExtra("sku", (String) params.get("sku"))
                        .putExtra("requestId", (String) params.get("requestId")));
                break;
            case "purchase_response":
                data.put("userId", USER_ID);
                String receipt = purchaseAnswers.remove(params.get("requestId"));
                if (receipt != null) {
                    data.put("receipt", receipt);
                }
                break;
            case "purchase_updates":
                int from = params.get("cursor") == null ? 0 : Integer.parseInt((String) params.get("cursor"));
                int to = Math.min(from + PAGE_SIZE, receipts.size());
                data.put("userId", USER_ID);
                data.put("requestId", params.get("requestId"));
                data.put("receipts", new JSONArray(receipts.subList(from, to)).toString());
                data.put("hasMore", String.valueOf(to < receipts.size()));
                data.put("cursor", String.valueOf(to));
                break;
            case "purchase_fulfilled":
                for (String receiptId : (Collection<String>) params.get("receiptIds")) {
                    fulfillments.put(receiptId, (String) params.get("fulfillmentResult"));
                }
                break;
            case "purchase_sync":
                break;
            default:
                return null;
        }
        return new ResponseData(data);
    }

    /**
     * The purchase screen's answer for one purchase request. Unpaid, it leaves no receipt; paid
     * (tests only), a known sku gets a receipt.
     */
    public static synchronized void answerPurchase(String requestId, String sku) throws IOException, JSONException {
        JSONObject item = itemData(readCatalog(), sku);
        if (!paid || item == null) {
            return;
        }
        JSONObject receipt = new JSONObject()
                .put("receiptId", UUID.randomUUID().toString())
                .put("sku", sku)
                .put("itemType", item.getString("itemType"))
                .put("purchaseDate", System.currentTimeMillis())
                .put("orderStatus", "SUCCESSFUL");
        receipts.add(receipt);
        purchaseAnswers.put(requestId, receipt.toString());
    }

    /** For tests only: purchases made from now on are paid. */
    public static synchronized void setPaid(boolean paidForTests) {
        paid = paidForTests;
    }

    /** For tests: forget every purchase and fulfillment, and answer unpaid again. */
    public static synchronized void reset() {
        paid = false;
        receipts.clear();
        purchaseAnswers.clear();
        fulfillments.clear();
    }

    public static synchronized String getFulfillment(String receiptId) {
        return fulfillments.get(receiptId);
    }

    /**
     * A catalog entry as item data, its price also as a USD priceJson. A subscription parent has no
     * entry: it answers as a subscription with its first term's title and no price of its own.
     */
    private static JSONObject itemData(JSONObject catalog, String sku) throws JSONException {
        JSONObject entry = catalog.optJSONObject(sku);
        if (entry != null) {
            JSONObject item = new JSONObject(entry.toString());
            if (entry.has("price")) {
                item.put("priceJson", new JSONObject().put("currency", "USD").put("value", entry.getString("price")));
                item.put("price", "$" + entry.getString("price"));
            }
            return item;
        }
        for (Iterator<String> keys = catalog.keys(); keys.hasNext(); ) {
            JSONObject term = catalog.getJSONObject(keys.next());
            if (sku.equals(term.optString("subscriptionParent"))) {
                return new JSONObject().put("itemType", "SUBSCRIPTION")
                        .put("title", term.optString("title"))
                        .put("description", term.optString("description"));
            }
        }
        return null;
    }

    private static JSONObject readCatalog() throws IOException, JSONException {
        try (InputStream in = context().getAssets().open(CATALOG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    private static Context context() {
        return BillingClientImpl.getAppContext();
    }
}
