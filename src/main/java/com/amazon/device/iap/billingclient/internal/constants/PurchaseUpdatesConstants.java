/*
 * Holds the action string used for purchase updates.
 */
package com.amazon.device.iap.billingclient.internal.constants;

public interface PurchaseUpdatesConstants {
  String PURCHASE_UPDATES_ACTION = "purchase_updates";
}
