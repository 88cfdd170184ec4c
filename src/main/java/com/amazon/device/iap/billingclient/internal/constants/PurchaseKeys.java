/*
 * Holds key names for purchase fields; SUBSCRIPTION is upper case, unlike the camel-case keys.
 */
package com.amazon.device.iap.billingclient.internal.constants;

public interface PurchaseKeys {
  String PRODUCT_ID = "productId";
  String PRODUCT_IDS = "productIds";
  String QUANTITY = "quantity";
  String SUBSCRIPTION = "SUBSCRIPTION";
  String PURCHASE_TOKEN = "purchaseToken";
  String PURCHASE_STATE= "purchaseState";
  String PURCHASE_TIME = "purchaseTime";
}
