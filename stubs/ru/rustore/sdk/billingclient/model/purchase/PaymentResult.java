/*
 * Stand-in for RuStore SDK's PaymentResult (ru.rustore.sdk.billingclient.model.purchase), the
 * answer to a purchase, with its Success case. The RuStore SDK is not served as a package.
 */
package ru.rustore.sdk.billingclient.model.purchase;

public abstract class PaymentResult {

    public static class Success extends PaymentResult {
        private final String orderId;
        private final String purchaseId;
        private final String subscriptionToken;

        public Success(String orderId, String purchaseId, String subscriptionToken) {
            this.orderId = orderId;
            this.purchaseId = purchaseId;
            this.subscriptionToken = subscriptionToken;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPurchaseId() {
            return purchaseId;
        }

        public String getSubscriptionToken() {
            return subscriptionToken;
        }
    }
}
