/*
 * Holds key names for item details, the item-data action string and numeric scales.
 */
package com.amazon.device.iap.billingclient.internal.constants;

public interface ItemConstants {
  String ITEM_DATA_ACTION = "getItem_data";

  interface ItemDetailKeys {
    String PRODUCT_ID = "productId";
    String TYPE = "type";
    String TITLE = "title";
    String DESCRIPTION = "description";
    String ICON_URL = "iconUrl";
    String PRICE = "price";
    /**
     * Snake-case price keys, unlike BillingConstants' camel-case "priceAmountMicros".
     */
    String PRICE_AMOUNT_MICROS = "price_amount_micros";
    String PRICE_CURRENCY_CODE = "price_currency_code";
    String SUBSCRIPTION_PERIOD = "subscriptionPeriod";
    String FREE_TRIAL_PERIOD = "freeTrialPeriod";
    String ORIGINAL_PRICE_MICROS = "original_price_micros";
    String ORIGINAL_PRICE = "original_price";
  }

  // One currency unit in micros
  int MICROS_PER_UNIT = 1_000_000;

  int PERCENT_SCALE = 100;

  int ZERO = 0;
}
