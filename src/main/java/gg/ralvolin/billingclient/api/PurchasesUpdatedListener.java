/*
 * Callback given an int response code and the purchases it concerns.
 */
package gg.ralvolin.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
