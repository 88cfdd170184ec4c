/*
 * Wraps one page fetch for a PurchasesQuery: the command does the network work, and the success
 * and failure callbacks pass the outcome back to the query.
 */
package com.amazon.device.iap.billingclient.purchases;

import com.amazon.device.iap.billingclient.api.Purchase;
import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.device.iap.internal.request.fulfillment.FulfillmentRequest;
import com.amazon.device.iap.internal.model.ItemStatus;
import com.amazon.device.iap.model.RequestId;

import java.util.HashSet;
import java.util.Iterator;

class PurchaseUpdatesRequest extends BaseRequest {
   private final PurchasesQuery purchasesQuery;

   public PurchaseUpdatesRequest(RequestId requestId, PurchasesQuery purchasesQuery) {
      super(requestId);
      this.purchasesQuery = purchasesQuery;
      this.setTask(new PurchaseUpdatesCommand(this, purchasesQuery));
   }

   @Override
   public void onSuccess() {
      PurchasesPage page = (PurchasesPage)this.getResult().getValue();
      // The query gets the page first, and that either reports the full result or starts the next
      // page request. Delivery is reported only after that, below.
      this.purchasesQuery.handlePage(page);
      // A set, so a token repeated within the page is reported once.
      HashSet purchaseTokens = new HashSet();
      Iterator iterator = page.getPurchases().iterator();

      while(iterator.hasNext()) {
         purchaseTokens.add(((Purchase)iterator.next()).getPurchaseToken());
      }

      // Report the returned purchases as delivered
      FulfillmentRequest fulfillmentRequest = new FulfillmentRequest(this, purchaseTokens, ItemStatus.DELIVERED.toString());
      fulfillmentRequest.setSync(true);
      fulfillmentRequest.send();
   }

   @Override
   public void onFailure() {
      this.purchasesQuery.fail();
   }
}
