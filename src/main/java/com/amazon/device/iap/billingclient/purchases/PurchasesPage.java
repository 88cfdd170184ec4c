/*
 * Holds one page of purchase results: the purchases parsed from it, whether the server reported
 * more pages, and the user ID it returned.
 */
package com.amazon.device.iap.billingclient.purchases;

import com.amazon.device.iap.billingclient.api.Purchase;

import java.util.List;

class PurchasesPage {
   private final boolean hasMore;
   private final List<Purchase> purchases;
   private final String userId;

   PurchasesPage(List<Purchase> purchases, boolean hasMore, String userId) {
      this.purchases = purchases;
      this.hasMore = hasMore;
      this.userId = userId;
   }

   List<Purchase> getPurchases() {
      return this.purchases;
   }

   String getUserId() {
      return this.userId;
   }

   boolean isHasMore() {
      return this.hasMore;
   }
}
