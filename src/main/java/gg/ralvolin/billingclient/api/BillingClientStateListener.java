/*
 * Callback told when setup finishes, with an int code, and told on disconnection.
 */
package gg.ralvolin.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
