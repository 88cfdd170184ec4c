package com.amazon.device.iap.billingclient.parse;

import com.amazon.sdk.common.util.StringUtils;
import com.amazon.device.iap.billingclient.api.ProductDetails;
import com.amazon.device.iap.billingclient.api.SkuDetails;
import com.amazon.device.iap.billingclient.internal.constants.ItemConstants;
import com.amazon.device.iap.model.ProductType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for parsing product details.
 */
public final class ProductDetailsParser {

    /**
     * Prefixed to a product id to build synthetic base plan, offer and offer token ids.
     * stripOfferTokenPrefix reverses the token form.
     */
    private static final String basePlanPrefix = "amzn1.appstore.iap.compatibility.baseplan.termsku.";
    private static final String offerTokenPrefix = "amzn1.appstore.iap.compatibility.offerToken.termsku.";
    private static final String offerPrefix = "amzn1.appstore.iap.compatibility.offer.termsku.";

    private ProductDetailsParser() {}

    /**
     * Returns "subs" for subscription product type, and "inapp" for all other product types.
     *
     * @param skuJSONObj A {@link JSONObject} corresponding to the information of a single SKU
     * @return String type of SkuType
     */
    private static String getSkuType(JSONObject skuJSONObj) {
        // Case is normalised, but a missing or unknown itemType makes valueOf throw
        // IllegalArgumentException.
        String product = skuJSONObj.optString("itemType").toUpperCase();
        ProductType productType = ProductType.valueOf(product);
        if (ProductType.SUBSCRIPTION.equals(productType)) {
            return "subs";
        } else { // Use one-time purchase type to represent both entitled and consumable IAP types.
            return "inapp";
        }
    }

    private static String getItemSkuType(JSONObject skuJSONObj) {
        return getSkuType(skuJSONObj);
    }


    /**
     * Retrieves the regular price amount of the product.
     *
     * @param skuJSONObj A {@link JSONObject} corresponding to the information of a single SKU
     * @return Amount of the regular price if the price is defined, otherwise null.
     */
    private static BigDecimal getPriceAmount(JSONObject skuJSONObj) {
        // A non-empty priceJson value wins. The formatted "price" string is only a fallback.
        final JSONObject priceJson = skuJSONObj.optJSONObject("priceJson");
        if (priceJson != null && !StringUtils.isEmpty(priceJson.optString("value"))) {
            return new BigDecimal(priceJson.optString("value"));
        }
        final String formattedPrice = skuJSONObj.optString("price", null);
        if (StringUtils.isEmpty(formattedPrice)) {
            return null;
        }
        try {
            // Keeps only digits and dots, e.g. "$1,234.50" becomes "1234.50". Text with no digits,
            // such as "Free", leaves nothing to parse and returns null via NumberFormatException.
            return new BigDecimal(formattedPrice.replaceAll("[^\\d.]+", "").trim());
        } catch (java.lang.NumberFormatException nfe) {
            return null;
        }
    }

    /**
     * Retrieves the regular price of the product in micro-units, where 1,000,000 (1e6) micro-units represent one.
     *
     * @param skuJSONObj A {@link JSONObject} corresponding to the information of a single SKU
     * @return The regular price of the product in micro-units. The value is 0 if there is no price
     * information available.
     */
    private static long getPriceAmountMicros(JSONObject skuJSONObj) {
        final BigDecimal priceAmountBig = getPriceAmount(skuJSONObj);
        // Example: 1.99 becomes 1990000. longValue drops digits past six decimals. No price yields
        // 0.
        return priceAmountBig != null ? priceAmountBig.multiply(BigDecimal.valueOf(ItemConstants.MICROS_PER_UNIT)).longValue() : 0;
    }

    /**
     * Retrieves the regular price currency code of the product.
     *
     * @param skuJSONObj A {@link JSONObject} corresponding to the information of a single SKU
     * @return return the regular price currency code.
     */
    private static String getPriceCurrencyCode(JSONObject skuJSONObj) {
        final JSONObject priceJson = skuJSONObj.optJSONObject("priceJson");
        // Null only when priceJson is missing. A priceJson without "currency" gives optString's
        // empty default.
        return priceJson != null ? priceJson.optString("currency") : null;
    }

    /**
     * Retrieves the regular price of the product from the local sale currency.
     *
     * @param skuJSONObj A {@link JSONObject} corresponding to the information of a single SKU
     * @return Formatted Price
     */
    private static String getFormattedPrice(JSONObject skuJSONObj) {
        // The store's formatted price is used unchanged when present. Otherwise it is built from
        // priceJson. E.g. currency USD with value 1.99 gives the default-locale symbol followed by
        // "1.99". Without an amount it stays unset.
        String formattedPrice = skuJSONObj.optString("price", null);
        if (StringUtils.isEmpty(formattedPrice)) {
            String priceCurrencyCode = getPriceCurrencyCode(skuJSONObj);
            if (priceCurrencyCode != null) {
                // Currency.getInstance throws IllegalArgumentException for a code it does not
                // recognise.
                Currency currency = Currency.getInstance(priceCurrencyCode);
                BigDecimal price = getPriceAmount(skuJSONObj);
                if (price != null) {
                    formattedPrice = currency.getSymbol() + price;
                }
            }
        }

        return formattedPrice;
    }

    /**
     * Validates SkuDetails JSON and returns the properties that need to be sent to Play Billing
     * Lib.
     *
     * @param productId  The ID of the product
     * @param skuJSONStr String which represents the SkuDetails object in JSON format
     * @param upgradedToTermSkuMap The map of parent sku to the term sku
     * @return A SkuDetails which represents all documented fields that that are parsed from the {@code
     * skuJSONObj}
     * @throws AssertionError
     * @throws JSONException
     */
    public static SkuDetails createSkuDetails(String productId, String skuJSONStr, Map<String, String> upgradedToTermSkuMap) throws JSONException {
        // productId is put first and may be overwritten below for a term SKU.
        JSONObject skuDetailsJSON = new JSONObject(skuJSONStr);
        JSONObject renamedSkuDetails = new JSONObject();

        final String skuType = getSkuType(skuDetailsJSON);
        renamedSkuDetails.put("type", skuType);

        // Required fields should not be null.
        renamedSkuDetails.put("productId", productId);

        // Optional fields may be empty.
        renamedSkuDetails.put("description", skuDetailsJSON.optString(
                "description"));
        renamedSkuDetails.put("iconUrl", skuDetailsJSON.optString(
                "iconUrl"));
        renamedSkuDetails.put("title", skuDetailsJSON.optString(
                "title"));
        String formattedPrice = getFormattedPrice(skuDetailsJSON);

        // Only one-time products require a price. A subscription may pass with a null price and 0
        // micros.
        if(!"subs".equals(skuType)){
            StringUtils.checkNotEmpty(formattedPrice, "Price");
        } else {
            // An upgraded parent throws, so only its term SKU is ever reported for that
            // subscription.
            if (upgradedToTermSkuMap.containsKey(productId)) {
                // Should not be used on SkuDetails for subscriptions - if this parent sku has
                // been upgraded to the term sku, you should query the term sku instead.
                throw new JSONException(
                    "Term SKU would be returned in this case. Not returning parent SKU.");
            } else if (upgradedToTermSkuMap.containsValue(productId)) {
                // If it's a term SKU, report its details under the parent SKU's ID.
                String parentSku = findParentSku(productId, upgradedToTermSkuMap);
                assert parentSku != null;
                // Overwrites the productId set above, so the term SKU's details appear under its
                // parent's id.
                renamedSkuDetails.put("productId", parentSku);
            }

            // Null when the period name is not one toIsoPeriod knows.
            renamedSkuDetails.put("subscriptionPeriod", toIsoPeriod(skuDetailsJSON,
                    "subscriptionPeriod"));

            renamedSkuDetails.put("freeTrialPeriod", toIsoPeriod(skuDetailsJSON,
                    "freeTrialPeriod"));
        }

        // Original and current price are always the same value here.
        final long priceAmountMicros = getPriceAmountMicros(skuDetailsJSON);
        renamedSkuDetails.put("original_price", formattedPrice);
        renamedSkuDetails.put("price", formattedPrice);
        renamedSkuDetails.put("original_price_micros", priceAmountMicros);
        renamedSkuDetails.put("price_amount_micros", priceAmountMicros);
        renamedSkuDetails.put("price_currency_code", getPriceCurrencyCode(skuDetailsJSON));

        return new SkuDetails(renamedSkuDetails.toString(), skuJSONStr);
    }

    /**
     * Find and return the parent SKU that has been upgraded to the term sku provided.
     *
     * @param sku The sku to find its parent SKU
     * @param upgradedToTermSkuMap The map of parent sku to the term sku
     *
     * @return the parent sku
     */
    private static String findParentSku(String sku, Map<String, String> upgradedToTermSkuMap) {
        // Linear scan. If several parents map to the same term SKU, the first in the map's
        // iteration order wins. Returns null when none matches.
        for (String parentSku : upgradedToTermSkuMap.keySet()) {
            String termSku = upgradedToTermSkuMap.get(parentSku);
            if (termSku != null && termSku.equals(sku)) {
                return parentSku;
            }
        }

        return null;
    }

    /**
     * Validates product details JSON and returns the properties that need to be sent to Play Billing Lib.
     *
     * @param productId          The ID of the product
     * @param productDetailsJSON String which represents the ProductDetails object in JSON format
     * @return A ProductDetails which represents all documented fields that that are parsed from the {@code
     * skuJSONObj}
     * @throws JSONException
     */
    public static ProductDetails createProductDetails(
            String productId, String productDetailsJSON) throws JSONException {
        JSONObject skuDetailsJSON = new JSONObject(productDetailsJSON);
        JSONObject renamedSkuDetails = new JSONObject();

        final String renamedSkuType = getItemSkuType(skuDetailsJSON);
        renamedSkuDetails.put("type", renamedSkuType);
        // Required fields should not be null.
        renamedSkuDetails.put("productId", productId);

        // Optional fields may be empty.
        renamedSkuDetails.put("description", skuDetailsJSON.optString(
                "description"));
        renamedSkuDetails.put("title", skuDetailsJSON.optString(
                "title"));
        // There is no separate "name" attribute, so "name" is populated with the title.
        renamedSkuDetails.put("name", skuDetailsJSON.optString(
                "title"));

        // One-time products must have a price and get a single oneTimePurchaseOfferDetails object.
        if("inapp".equals(renamedSkuType)) {
            String formattedPrice = getFormattedPrice(skuDetailsJSON);
            StringUtils.checkNotEmpty(formattedPrice, "Price");

            JSONObject oneTimePurchaseOfferDetails = new JSONObject();
            oneTimePurchaseOfferDetails.put("priceAmountMicros", getPriceAmountMicros(skuDetailsJSON));
            oneTimePurchaseOfferDetails.put("formattedPrice", formattedPrice);
            oneTimePurchaseOfferDetails.put("priceCurrencyCode", getPriceCurrencyCode(skuDetailsJSON));
            renamedSkuDetails.put("oneTimePurchaseOfferDetails", oneTimePurchaseOfferDetails);
        } else if ("subs".equals(renamedSkuType) &&
                skuDetailsJSON.has("price")
        ) {
            // Subscriptions get offer details only when the raw JSON has a "price" key, even if
            // priceJson is present. Otherwise subscriptionOfferDetails is absent. There is always
            // exactly one offer.
            JSONArray subscriptionOfferDetails = new JSONArray();
            subscriptionOfferDetails.put(createOfferDetails(productId, skuDetailsJSON));
            renamedSkuDetails.put("subscriptionOfferDetails", subscriptionOfferDetails);
        }

        return new ProductDetails(renamedSkuDetails.toString(), productDetailsJSON);
    }

    private static JSONObject createOfferDetails(String productId, JSONObject skuDetailsJSON) throws JSONException {
        JSONObject offerDetails = new JSONObject();
        // All three ids derive from productId alone, so each subscription has one base plan and
        // one offer.
        offerDetails.put("basePlanId", toBasePlanId(productId));
        offerDetails.put("offerId", toOfferId(productId));
        offerDetails.put("offerIdToken", toOfferTokenId(productId));
        // org.json removes a key put with a null value, so offerTags is left out of the output.
        offerDetails.put("offerTags", null);
        offerDetails.put("pricingPhases", createPricingPhases(skuDetailsJSON));

        return offerDetails;
    }

    private static JSONArray createPricingPhases(JSONObject skuDetailsJSON) throws JSONException {
        JSONArray pricingPhases = new JSONArray();
        // Order matters: the free trial phase, when present, precedes the recurring paid phase.
        if(skuDetailsJSON.has("freeTrialPeriod")){
            pricingPhases.put(createFreeTrialPhase(skuDetailsJSON));
        }
        pricingPhases.put(createPaidPhase(skuDetailsJSON));

        return pricingPhases;
    }

    private static JSONObject createFreeTrialPhase(JSONObject skuDetailsJSON) throws JSONException {
        JSONObject phase = new JSONObject();
        phase.put("billingCycleCount", 1);
        // Null when the trial period name is unknown. The trial is always priced at zero.
        phase.put("billingPeriod", toIsoPeriod(skuDetailsJSON, "freeTrialPeriod"));
        phase.put("formattedPrice", "0");
        phase.put("priceCurrencyCode", getPriceCurrencyCode(skuDetailsJSON));
        phase.put("priceAmountMicros", 0);
        phase.put("recurrenceMode", 2);

        return phase;
    }

    private static JSONObject createPaidPhase(JSONObject skuDetailsJSON) throws JSONException {
        JSONObject phase = new JSONObject();
        phase.put("billingCycleCount", 0);
        // Reuses the regular price fields, so micros is 0 when no price is found. The period is
        // null when its name is unknown.
        phase.put("billingPeriod", toIsoPeriod(skuDetailsJSON, "subscriptionPeriod"));
        phase.put("formattedPrice", getFormattedPrice(skuDetailsJSON));
        phase.put("priceCurrencyCode", getPriceCurrencyCode(skuDetailsJSON));
        phase.put("priceAmountMicros", getPriceAmountMicros(skuDetailsJSON));
        phase.put("recurrenceMode", 1);

        return phase;
    }

    private static String toIsoPeriod(JSONObject skuJSONObj, String key) {
        // Maps the store's period name to an ISO 8601 duration.
        switch (skuJSONObj.optString(key)) {
            case "Weekly":
                return "P1W";
            case "BiWeekly":
                return "P2W";
            case "Monthly":
                return "P1M";
            case "BiMonthly":
                return "P2M";
            case "Quarterly":
                return "P3M";
            case "SemiAnnual":
                return "P6M";
            case "Annual":
                return "P1Y";
        }
        return null;
    }

    private static String toBasePlanId(String productId) {
        return basePlanPrefix + productId;
    }

    private static String toOfferTokenId(String productId) {
        return offerTokenPrefix + productId;
    }

    private static String toOfferId(String productId) {
        return offerPrefix + productId;
    }

    public static String stripOfferTokenPrefix(String offerToken) {
        // Removes every occurrence of the prefix, not only a leading one. A token without it comes
        // back unchanged. A null token throws NullPointerException.
        return offerToken.replace(offerTokenPrefix, "");
    }
}
