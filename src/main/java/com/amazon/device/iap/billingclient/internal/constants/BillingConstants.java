/*
 * Holds shared constants: an item limit, an action string, integer result codes, and key names for
 * product details, offers and pricing phases.
 */
package com.amazon.device.iap.billingclient.internal.constants;

public interface BillingConstants {

  int MAX_ITEMS = 100;
  /**
   * Same string as ItemConstants.ITEM_DATA_ACTION.
   */
  String GET_ITEM_DATA_ACTION = "getItem_data";

  /**
   * RESULT_OK and RESULT_DEFAULT share 1, and RESULT_NONE and RESULT_ZERO share 0, so a code alone
   * cannot tell them apart. These are not the codes BillingClientImpl sets in BillingResult, where
   * success is 0.
   */
  interface ResponseCodes {
    int RESULT_OK = 1;
    int RESULT_ERROR = 2;
    int RESULT_UNAVAILABLE = 3;
    int RESULT_NONE = 0;
    int RESULT_DEFAULT = 1;
    int RESULT_ZERO = 0;
    String RESULT_ZERO_CODE = "0";
  }

  interface ProductDetailsKeys {
    String PRODUCT_ID = "productId";
    String TYPE = "type";
    String TITLE = "title";
    String NAME = "name";
    String DESCRIPTION = "description";
    String ONE_TIME_PURCHASE_OFFER_DETAILS = "oneTimePurchaseOfferDetails";
    String SUBSCRIPTION_OFFER_DETAILS = "subscriptionOfferDetails";
    /**
     * A camel-case key, unlike ItemConstants' "price_amount_micros", so the two key sets are not
     * interchangeable.
     */
    String PRICE_AMOUNT_MICROS = "priceAmountMicros";
    String FORMATTED_PRICE = "formattedPrice";
    String PRICE_CURRENCY_CODE = "priceCurrencyCode";
  }

  interface OfferKeys {
    String PRICING_PHASES = "pricingPhases";
    String BASE_PLAN_ID = "basePlanId";
    String OFFER_TAGS = "offerTags";
    String OFFER_ID = "offerId";
    String OFFER_ID_TOKEN = "offerIdToken";
  }

  interface PricingPhaseKeys {
    String FORMATTED_PRICE = "formattedPrice";
    String PRICE_AMOUNT_MICROS = "priceAmountMicros";
    String PRICE_CURRENCY_CODE = "priceCurrencyCode";
    String BILLING_PERIOD = "billingPeriod";
    String BILLING_CYCLE_COUNT = "billingCycleCount";
    String RECURRENCE_MODE = "recurrenceMode";
  }
}
