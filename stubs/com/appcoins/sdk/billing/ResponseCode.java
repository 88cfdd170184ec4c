/*
 * Stand-in for the AppCoins billing SDK's response codes (com.appcoins.sdk.billing.ResponseCode):
 * OK, which NorvofenAptoide checks, and the codes the AppcoinsBillingClient stand-in answers.
 */
package com.appcoins.sdk.billing;

public enum ResponseCode {
    SERVICE_DISCONNECTED(-1),
    OK(0),
    USER_CANCELED(1),
    ITEM_UNAVAILABLE(4),
    ITEM_NOT_OWNED(8);

    private final int value;

    ResponseCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
