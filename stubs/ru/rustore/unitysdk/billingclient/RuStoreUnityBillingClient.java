/*
 * Stand-in for RuStore's Unity billing client (ru.rustore.unitysdk.billingclient.RuStoreUnityBillingClient),
 * part of the RuStore SDK, which is not served as a package. It holds only what NorvofenRuStore calls.
 * Purchases are available and the store sells gem_100 and vip_month, but no purchase is ever paid:
 * each one is answered through the failure listener and nothing is owned. Only tests may call
 * setPaid(true); then a purchase is paid and owned until it is confirmed or deleted.
 */
package ru.rustore.unitysdk.billingclient;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.unitysdk.billingclient.callbacks.ConfirmPurchaseListener;
import ru.rustore.unitysdk.billingclient.callbacks.DeletePurchaseListener;
import ru.rustore.unitysdk.billingclient.callbacks.PaymentResultListener;
import ru.rustore.unitysdk.billingclient.callbacks.PurchasesResponseListener;
import ru.rustore.unitysdk.core.callbacks.FeatureAvailabilityListener;

public class RuStoreUnityBillingClient {
    /** The products on sale: the SDK server's skus. */
    private static final List<String> PRODUCTS = Arrays.asList("gem_100", "vip_month");

    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paid;
    private static int nextId;

    /** Tests only: true makes every purchase of a known product paid. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
        owned.clear();
    }

    public void setActivity(Activity activity) {
    }

    public void init(String consoleApplicationId, String deeplinkScheme, boolean debugLogs, boolean consoleApps, String platform) {
    }

    public void checkPurchasesAvailability(FeatureAvailabilityListener listener) {
        listener.OnSuccess(new FeatureAvailabilityResult());
    }

    /** The purchases paid and not yet confirmed or deleted. */
    public void getPurchases(PurchasesResponseListener listener) {
        synchronized (RuStoreUnityBillingClient.class) {
            listener.OnSuccess(new ArrayList<>(owned));
        }
    }

    public void purchaseProduct(String productId, String orderId, int userPrice, String developerPayload, PaymentResultListener listener) {
        Purchase purchase;
        synchronized (RuStoreUnityBillingClient.class) {
            if (!PRODUCTS.contains(productId)) {
                listener.OnFailure(new IllegalArgumentException("product not found: " + productId));
                return;
            }
            if (!paid) {
                listener.OnFailure(new IllegalStateException("purchase not paid: " + productId));
                return;
            }
            String purchaseId = "ru" + (++nextId);
            // the token names the purchase and the order it pays
            purchase = new Purchase(purchaseId, developerPayload, purchaseId + "." + orderId);
            owned.add(purchase);
        }
        listener.OnSuccess(new PaymentResult.Success(orderId, purchase.getPurchaseId(), purchase.getSubscriptionToken()));
    }

    public void confirmPurchase(String purchaseId, ConfirmPurchaseListener listener) {
        if (release(purchaseId)) {
            listener.OnSuccess();
        } else {
            listener.OnFailure(new IllegalStateException("purchase not found: " + purchaseId));
        }
    }

    public void deletePurchase(String purchaseId, DeletePurchaseListener listener) {
        if (release(purchaseId)) {
            listener.OnSuccess();
        } else {
            listener.OnFailure(new IllegalStateException("purchase not found: " + purchaseId));
        }
    }

    private static synchronized boolean release(String purchaseId) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseId().equals(purchaseId)) {
                return owned.remove(purchase);
            }
        }
        return false;
    }
}
