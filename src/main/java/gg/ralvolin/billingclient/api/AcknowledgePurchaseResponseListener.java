/*
 * Callback given only the int response code of an acknowledge.
 */
package gg.ralvolin.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(int responseCode);
}
