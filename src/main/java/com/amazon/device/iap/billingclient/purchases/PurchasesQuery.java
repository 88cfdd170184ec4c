/*
 * Drives a paged purchase query: execute sends the first request, and each successful page is
 * appended to one accumulated list. Further requests follow, each with a fresh RequestId, while
 * pages report more. The cursor is shared state: each command reads it when building its request
 * and overwrites it from the response. After the last page the listener gets code 0 and the
 * accumulated list, and when a page request fails it gets code 6 and a null list.
 */
package com.amazon.device.iap.billingclient.purchases;

import android.os.Looper;

import com.amazon.device.iap.billingclient.api.BillingResult;
import com.amazon.device.iap.billingclient.api.Purchase;
import com.amazon.device.iap.billingclient.api.PurchasesResponseListener;
import com.amazon.device.iap.billingclient.provider.MainThreadPoster;
import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.List;

public class PurchasesQuery {
   private static final String LOG_TAG = "d";
   private String cursor;
   private final Looper looper;
   private final PurchasesResponseListener listener;
   private List<Purchase> purchases;
   private final RequestId requestId;
   private final String skuType;

   public PurchasesQuery(String skuType, RequestId requestId, PurchasesResponseListener listener) {
      this.requestId = requestId;
      this.skuType = skuType;
      this.listener = listener;
      this.purchases = new ArrayList();
      // Captures the looper of the constructing thread so listener callbacks are posted back with
      // it.
      this.looper = Looper.myLooper();
      this.cursor = null;
   }

   private void notifyListener(final BillingResult result) {
      if (this.listener != null) {
         MainThreadPoster.post(new Runnable() {
            public void run() {
               PurchasesQuery.this.listener.onQueryPurchasesResponse(result, PurchasesQuery.this.purchases);
            }
         }, this.looper);
      }

   }

   void fail() {
      BillingResult result = BillingResult.newBuilder().setResponseCode(6).build();
      // Purchases from earlier successful pages are dropped, and the listener receives null.
      this.purchases = null;
      this.notifyListener(result);
   }

   void handlePage(PurchasesPage page) {
      this.purchases.addAll(page.getPurchases());
      if (!page.isHasMore()) {
         this.notifyListener(BillingResult.newBuilder().setResponseCode(0).build());
      } else {
         // Fetch the next page with a new request
         (new PurchaseUpdatesRequest(new RequestId(), this)).execute();
      }

   }

   public void execute() {
      (new PurchaseUpdatesRequest(this.requestId, this)).execute();
   }

   String getCursor() {
      return this.cursor;
   }

   public String getSkuType() {
      return this.skuType;
   }

   void setCursor(String cursor) {
      this.cursor = cursor;
   }
}
