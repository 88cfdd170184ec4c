/*
 * Stand-in for RuStore SDK's Purchase (ru.rustore.sdk.billingclient.model.purchase), an owned
 * purchase. The RuStore SDK is not served as a package. The stand-in client owns only paid ones.
 */
package ru.rustore.sdk.billingclient.model.purchase;

public class Purchase {
    private final String purchaseId;
    private final String developerPayload;
    private final String subscriptionToken;

    public Purchase(String purchaseId, String developerPayload, String subscriptionToken) {
        this.purchaseId = purchaseId;
        this.developerPayload = developerPayload;
        this.subscriptionToken = subscriptionToken;
    }

    public PurchaseState getPurchaseState() {
        return PurchaseState.PAID;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSubscriptionToken() {
        return subscriptionToken;
    }
}
