/*
 * Callback given a consume's int response code and the token that was consumed.
 */
package gg.ralvolin.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(int responseCode, String purchaseToken);
}
