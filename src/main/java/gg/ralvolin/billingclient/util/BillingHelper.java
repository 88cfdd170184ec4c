package gg.ralvolin.billingclient.util;

import android.os.Bundle;
import android.util.Log;

import gg.ralvolin.billingclient.api.BillingFlowParams;
import gg.ralvolin.billingclient.api.HuaweiPurchase;
import gg.ralvolin.billingclient.api.ProductDetails;
import gg.ralvolin.billingclient.api.Purchase;
import gg.ralvolin.billingclient.api.SkuDetails;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Logging, price lookups, the multi-store event records (written to the log under the tag
 * "BillingHelper") and reading purchases out of a payment screen's result extras.
 */
public final class BillingHelper {
    private static final String TAG = "BillingHelper";

    // The keys under which the IAP payment screen returns its purchase data and signature.
    private static final String KEY_PURCHASE_DATA = "inAppPurchaseData";
    private static final String KEY_PURCHASE_SIGNATURE = "inAppDataSignature";

    private BillingHelper() {
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** Who pays for what, in which store: the fields of a purchase-init event. */
    public interface OrderManagerStatsFields {
        String getPackageName();

        String getAppId();

        String getCurrencyCode();

        String getOrderAmount();

        String getSellerGoodsId();

        String getUniquePaymentIdentifier();

        String getStoreType();
    }

    /** The fields of a purchase-success event. */
    public interface PurchaseSuccessStatsFields extends OrderManagerStatsFields {
        String getPurchaseToken();

        String getOrderNo();
    }

    /**
     * The currency of the flow's SKU, from the cached SkuDetails or else ProductDetails; "" when
     * neither query has returned that SKU.
     */
    public static String getCurrencyCode(Map<String, SkuDetails> skuMap, BillingFlowParams params, Map<String, ProductDetails> productDetailsMap) {
        SkuDetails skuDetails = skuMap.get(params.getSku());
        if (skuDetails != null) {
            return skuDetails.getPriceCurrencyCode();
        }
        ProductDetails productDetails = productDetailsMap.get(params.getSku());
        if (productDetails != null) {
            return productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        return "";
    }

    /**
     * The price of the flow's SKU in currency units (micros / 1,000,000, e.g. "0.99"), looked up
     * like getCurrencyCode; "" when unknown.
     */
    public static String getOrderAmount(Map<String, SkuDetails> skuMap, BillingFlowParams params, Map<String, ProductDetails> productDetailsMap) {
        SkuDetails skuDetails = skuMap.get(params.getSku());
        if (skuDetails != null) {
            return toAmount(skuDetails.getPriceAmountMicros());
        }
        ProductDetails productDetails = productDetailsMap.get(params.getSku());
        if (productDetails != null) {
            return toAmount(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
        }
        return "";
    }

    private static String toAmount(long micros) {
        return BigDecimal.valueOf(micros, 6).stripTrailingZeros().toPlainString();
    }

    public static Map<String, String> getMultiStorePaymentInitParams(OrderManagerStatsFields fields) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("packageName", fields.getPackageName());
        params.put("appId", fields.getAppId());
        params.put("currencyCode", fields.getCurrencyCode());
        params.put("orderAmount", fields.getOrderAmount());
        params.put("sellerGoodsId", fields.getSellerGoodsId());
        params.put("uniquePaymentIdentifier", fields.getUniquePaymentIdentifier());
        params.put("storeType", fields.getStoreType());
        return params;
    }

    public static void recordMultiStoreEvent(String eventName, Map<String, String> params) {
        Log.i(TAG, eventName + " " + params);
    }

    public static void recordMultiStorePurchaseSuccess(PurchaseSuccessStatsFields fields) {
        Map<String, String> params = getMultiStorePaymentInitParams(fields);
        params.put("purchaseToken", fields.getPurchaseToken());
        params.put("orderNo", fields.getOrderNo());
        recordMultiStoreEvent("MultistorePurchaseSuccess", params);
    }

    /**
     * The purchase in a payment screen's result extras; an empty list when they hold none, null
     * when the purchase data is not valid JSON.
     */
    public static List<Purchase> extractPurchases(Bundle resultData) {
        List<Purchase> purchases = new ArrayList<>();
        String purchaseData = resultData.getString(KEY_PURCHASE_DATA);
        if (purchaseData == null) {
            return purchases;
        }
        try {
            purchases.add(new HuaweiPurchase(purchaseData, resultData.getString(KEY_PURCHASE_SIGNATURE)));
        } catch (JSONException e) {
            logWarn(TAG, "Got an exception trying to decode the purchase: " + e);
            return null;
        }
        return purchases;
    }
}
