/*
 * Callback given a result and an untyped list of details, whose elements callers must cast.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<?> skuDetailsList);
}
