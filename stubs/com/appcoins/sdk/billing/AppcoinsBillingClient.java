/*
 * Stand-in for the AppCoins billing SDK's client (com.appcoins.sdk.billing.AppcoinsBillingClient),
 * through which a game bills on the Aptoide store; the SDK is not served as a package. It holds only
 * what NorvofenAptoide calls. It connects at once, reports no owned purchases and answers every
 * purchase unpaid (USER_CANCELED). Its catalog holds the SDK server's skus gem_100 and vip_month;
 * another sku answers ITEM_UNAVAILABLE. Every answer comes at once, on the caller's thread.
 * Tests alone may switch it to paid (setPaid): a purchase of a catalog sku then succeeds, goes to
 * the PurchasesUpdatedListener and stays owned (shared by all clients, as on one store account)
 * until it is consumed. The stand-in holds no signing key: a paid purchase carries the signature
 * bytes the test gives.
 */
package com.appcoins.sdk.billing;

import android.app.Activity;

import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppcoinsBillingClient {
    private static final List<String> CATALOG = Arrays.asList("gem_100", "vip_month");
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static byte[] paidSignature;
    private static int lastToken;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    public AppcoinsBillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests only: null (the default) answers every purchase unpaid; bytes make purchases paid, signed with them. */
    public static synchronized void setPaid(byte[] signature) {
        paidSignature = signature;
    }

    public boolean isReady() {
        return connected;
    }

    public void startConnection(AppCoinsBillingStateListener listener) {
        connected = true;
        listener.onBillingSetupFinished(ResponseCode.OK.getValue());
    }

    public void endConnection() {
        connected = false;
    }

    public PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (AppcoinsBillingClient.class) {
            for (Purchase purchase : OWNED) {
                if (purchase.skuType.equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        return new PurchasesResult(list);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase;
        synchronized (AppcoinsBillingClient.class) {
            if (!CATALOG.contains(params.sku)) {
                return ResponseCode.ITEM_UNAVAILABLE.getValue();
            }
            if (paidSignature == null) {
                return ResponseCode.USER_CANCELED.getValue();
            }
            purchase = new Purchase("token" + (++lastToken), params.sku, params.skuType,
                    params.developerPayload, paidSignature);
            OWNED.add(purchase);
        }
        purchasesUpdatedListener.onPurchasesUpdated(ResponseCode.OK.getValue(), Collections.singletonList(purchase));
        return ResponseCode.OK.getValue();
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        ResponseCode code = ResponseCode.ITEM_NOT_OWNED;
        synchronized (AppcoinsBillingClient.class) {
            if (!connected) {
                code = ResponseCode.SERVICE_DISCONNECTED;
            } else if (OWNED.removeIf(p -> p.getToken().equals(purchaseToken))) {
                code = ResponseCode.OK;
            }
        }
        listener.onConsumeResponse(code.getValue(), purchaseToken);
    }
}
