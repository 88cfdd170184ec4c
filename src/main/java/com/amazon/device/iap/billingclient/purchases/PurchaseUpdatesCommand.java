/*
 * Fetches one page of purchase updates from a remote service and turns it into a PurchasesPage.
 * buildParams sends the cursor held by the shared PurchasesQuery. onResult parses the receipts and
 * writes the returned cursor back into that query, so the next page request continues from it. It
 * then stores the page as the request's result value for the owning request to pick up.
 */
package com.amazon.device.iap.billingclient.purchases;

import com.amazon.sdk.core.net.tasks.RequestTask;
import com.amazon.sdk.core.errors.RequestBuildException;
import com.amazon.remote.data.ResponseData;
import com.amazon.device.iap.billingclient.api.Purchase;
import com.amazon.device.iap.billingclient.parse.PurchaseParser;
import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.device.iap.internal.request.ReceiptParseException;
import com.amazon.device.iap.internal.request.ReceiptVerificationException;
import com.amazon.device.iap.internal.util.IapLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

class PurchaseUpdatesCommand extends RequestTask {
   private static final String LOG_TAG = "a";
   private final PurchasesQuery purchasesQuery;

   public PurchaseUpdatesCommand(BaseRequest request, PurchasesQuery purchasesQuery) {
      super(request, "purchase_updates", "2.0", request.getRequestId().toString(), "2.10.0.0");
      this.purchasesQuery = purchasesQuery;
   }

   /**
    * Parses the receipts string as a JSON array and converts each element on its own, so one bad
    * receipt is logged and skipped while the rest are kept. A string that is not a JSON array
    * throws JSONException out of the method instead.
    */
   private List<Purchase> parsePurchases(String requestedSkuType, String userId, String receipts, String requestId) throws JSONException {
      ArrayList purchases = new ArrayList();
      JSONArray receiptArray = new JSONArray(receipts);

      for(int index = 0; index < receiptArray.length(); ++index) {
         try {
            Purchase purchase = PurchaseParser.createPurchase(requestedSkuType, receiptArray.getJSONObject(index), requestId, userId);
            // Elements for which the parser returns null are left out without logging.
            if (purchase != null) {
               purchases.add(purchase);
            }
         } catch (ReceiptParseException parseException) {
            IapLogger.error(LOG_TAG, "Failed to parse the receipt, requestId:" + parseException.getRequestId());
         } catch (ReceiptVerificationException verificationException) {
            IapLogger.error(LOG_TAG, "Failed to verify the receipt, requestId:" + verificationException.getRequestId());
         } catch (Throwable throwable) {
            IapLogger.error(LOG_TAG, "Failed to extract purchase, requestId:" + requestId);
            IapLogger.error(LOG_TAG, "Error message: " + throwable.getMessage());
         }
      }

      return purchases;
   }

   @Override
   protected void buildParams() throws RequestBuildException {
      super.buildParams();
      // The cursor is null until a response has set one, so the first page is requested with a
      // null cursor.
      this.addParam("cursor", this.purchasesQuery.getCursor());
   }

   @Override
   protected boolean onResult(ResponseData response) throws Exception {
      Map data = response.getData();
      IapLogger.debug(LOG_TAG, "Query purchase command response: " + data);
      String userId = (String)data.get("userId");
      String requestId = (String)data.get("requestId");
      String receipts = (String)data.get("receipts");
      List purchases = this.parsePurchases(this.purchasesQuery.getSkuType(), userId, receipts, requestId);
      // Boolean.valueOf yields true only for the text true in any letter case, so a missing or
      // different value ends paging.
      boolean hasMore = Boolean.valueOf((String)data.get("hasMore"));
      String cursor = (String)data.get("cursor");
      this.purchasesQuery.setCursor(cursor);
      PurchasesPage page = new PurchasesPage(purchases, hasMore, userId);
      this.getRequest().getResult().setValue(page);
      return true;
   }
}
