package com.xiaomi.billingclient.api;

/** A purchase as the store reports it; billing.PurchaseParser makes it from the store's JSON. */
public final class Purchase {

    private final String originalJson;
    private final String orderId;
    private final String productId;
    private final String purchaseToken;

    public Purchase(String originalJson, String orderId, String productId, String purchaseToken) {
        this.originalJson = originalJson;
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    /** What a consume or an acknowledge names the purchase by. */
    public String getPurchaseToken() {
        return purchaseToken;
    }
}
