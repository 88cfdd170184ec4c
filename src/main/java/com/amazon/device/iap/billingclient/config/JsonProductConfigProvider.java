/*
 * Loads the app's amazon.sdktester.json asset, keeps the entries whose itemType is SUBSCRIPTION
 * and files each entry's key under the sku named by its subscriptionParent. The constructor runs
 * the whole chain: readConfigText joins the asset's lines into one string, readConfigJson turns
 * that string into a JSONObject, and parseSubscriptions adds to the static map. getStringList
 * answers lookups by parent sku from that map. It gives an empty list for an unknown parent or
 * when no instance has been built yet. Read and parse failures are logged and rethrown from the
 * constructor.
 */
package com.amazon.device.iap.billingclient.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.amazon.device.iap.billingclient.internal.StringListProvider;
import com.amazon.device.iap.internal.util.IapLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the subscription parent-to-term sku mapping from a JSON asset file. The map is static, so
 * all instances share it, and each construction adds to it rather than replacing it; a term sku is
 * listed once.
 */
public class JsonProductConfigProvider implements StringListProvider {
    public static final String TAG = "a";

    private static final String CONFIG_FILE_NAME = "amazon.sdktester.json";

    // Maps each parent sku to its term skus
    private static Map<String, List<String>> termSkusByParent;

    private static final String ITEM_TYPE_KEY = "itemType";
    private static final String SUBSCRIPTION_PARENT_KEY = "subscriptionParent";

    /**
     * A missing asset surfaces as IOException, and text that is not a valid config surfaces as
     * JSONException; both are rethrown, so neither case yields an instance. Entries added before a
     * JSONException stay in the static map.
     */
    public JsonProductConfigProvider(Context context) throws IOException, JSONException {
        try {
            JSONObject skuDetails = readConfigJson(context);
            parseSubscriptions(skuDetails);

        } catch (IOException e) {
            IapLogger.debug(TAG, String.format("IAP Product Config JSON file %s not found in the app ", CONFIG_FILE_NAME));
            throw e;
        } catch (JSONException e) {
            IapLogger.error(TAG, String.format("IAP Product Config JSON file %s is not valid", CONFIG_FILE_NAME));
            throw e;
        }
    }

    @Override
    public List<String> getStringList(Context context, String key) {

        // The list stored in the map is returned itself, so a later construction that appends to
        // it is also visible to earlier callers.
        if (termSkusByParent != null && termSkusByParent.containsKey(key)) {
            return termSkusByParent.get(key);
        }
        // Default empty list
        return new ArrayList<>();
    }

    private void parseSubscriptions(JSONObject skuDetails) throws JSONException {

        if (termSkusByParent == null) {
            termSkusByParent = new HashMap<>();
        }

        // Each top-level key is a sku whose value must be an object. For example
        // {"monthly":{"itemType":"SUBSCRIPTION","subscriptionParent":"premium"}} adds monthly to
        // the list under premium.
        Iterator<String> keys = skuDetails.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            if (skuDetails.get(key) instanceof JSONObject) {
                // getString throws JSONException when itemType or subscriptionParent is absent,
                // which ends the loop and reaches the constructor's catch.
                JSONObject individualSkuDetail = skuDetails.getJSONObject(key);

                // A subscription has itemType as "SUBSCRIPTION"
                if ("SUBSCRIPTION".equals(individualSkuDetail.getString(ITEM_TYPE_KEY))) {

                    String parentSku = individualSkuDetail.getString(SUBSCRIPTION_PARENT_KEY);

                    List<String> termSkus;
                    // Reusing the existing list lets the terms of one parent collect across keys
                    // and across constructions.
                    if (termSkusByParent.containsKey(parentSku)) {
                        termSkus = termSkusByParent.get(parentSku);
                    } else {
                        // Create a new list
                        termSkus = new ArrayList<>();
                    }
                    // The map outlives each instance, so a term sku already listed is not added again.
                    if (!termSkus.contains(key)) {
                        termSkus.add(key);
                    }

                    // Update the map
                    termSkusByParent.put(parentSku, termSkus);
                } else {
                    IapLogger.debug(TAG, "Not a subscription product, Skipping it.");
                }
            } else {
                IapLogger.error(TAG, "Invalid JSON Object.");
            }
        }

    }

    /**
     * Text that is not a JSON object is logged here, and logged again by the constructor before
     * the exception leaves it.
     */
    private JSONObject readConfigJson(Context context) throws IOException, JSONException {
        final String jsonString = readConfigText(context);

        JSONObject skuDetails = null;

        try {
            skuDetails = new JSONObject(jsonString);
        } catch (JSONException e) {
            IapLogger.error(TAG, "Could not create JSON object from json string.");
            throw e;
        }

        return skuDetails;
    }

    /**
     * Lines are joined with no separator, and the whole content goes to the debug log. If the
     * asset is absent, assets.open throws IOException, which passes out after the finally block
     * runs.
     */
    private String readConfigText(Context context) throws IOException {
        String jsonString = "";
        final AssetManager assets = context.getAssets();
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            final StringBuilder builder = new StringBuilder();
            inputStream = assets.open(CONFIG_FILE_NAME);
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            IapLogger.debug(TAG, "content from : "+CONFIG_FILE_NAME + " : "+ builder);

            jsonString = builder.toString();

        } finally {
            // Close failures are only logged, so they do not replace the text already read or an
            // exception thrown while reading.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                IapLogger.error(TAG,
                        "Could not close buffered reader and input stream properly.");
            }
        }
        return jsonString;
    }


}
