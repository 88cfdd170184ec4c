/*
 * Checked exception whose message names a purchase request status that the calling code cannot
 * handle.
 */
package com.amazon.device.iap.billingclient.exceptions;

import com.amazon.device.iap.model.PurchaseResponse;

public class UnsupportedPurchaseStatusException extends Exception {
    public UnsupportedPurchaseStatusException(PurchaseResponse.RequestStatus requestStatus) {
        super("Purchase status " + requestStatus + " is not supported.");
    }
}
