/*
 * Unit tests exercise `PurchaseParser`, `ProductDetailsParser` and `ParentTermMerger` directly,
 * without a client. `receipt` builds receipt JSON with a fixed id, sku and date, plus a chosen
 * item type and order status. `subs` builds subscription details that are priced or unpriced.
 * `offerSkus` strips the token prefix to recover each offer's sku, so merged offers can be
 * compared as plain ids.
 */
package com.amazon.device.iap.billingclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amazon.device.iap.billingclient.api.ProductDetails;
import com.amazon.device.iap.billingclient.api.Purchase;
import com.amazon.device.iap.billingclient.parse.ProductDetailsParser;
import com.amazon.device.iap.billingclient.parse.PurchaseParser;
import com.amazon.device.iap.billingclient.productdetails.ParentTermMerger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The served Appstore jar has no stack map frames; Robolectric's instrumentation adds them.
@Config(sdk = 35, instrumentedPackages = "com.amazon.")
public class ParsersTest {

    private static JSONObject receipt(String itemType, String status) throws Exception {
        // This date is expected back unchanged as the purchase time.
        return new JSONObject().put("receiptId", "r1").put("sku", "gold_coins").put("itemType", itemType)
                .put("purchaseDate", 1700000000000L).put("orderStatus", status);
    }

    @Test
    public void purchaseParserKeepsOnlySuccessfulLiveReceiptsOfTheRequestedType() throws Exception {
        // The requested type "inapp" accepts a CONSUMABLE receipt.
        Purchase purchase = PurchaseParser.createPurchase("inapp", receipt("CONSUMABLE", "SUCCESSFUL"), "q", "u");
        assertEquals(Arrays.asList("gold_coins"), purchase.getSkus());
        assertEquals("r1", purchase.getPurchaseToken());
        assertEquals(1700000000000L, purchase.getPurchaseTime());
        assertEquals(Purchase.PurchaseState.PURCHASED, purchase.getPurchaseState());
        // the same receipt makes an equal purchase
        Purchase again = PurchaseParser.createPurchase("inapp", receipt("CONSUMABLE", "SUCCESSFUL"), "q", "u");
        assertEquals(purchase, again);
        assertEquals(purchase.hashCode(), again.hashCode());
        // A null type accepts any type.
        assertEquals("r1", PurchaseParser.createPurchase(null, receipt("SUBSCRIPTION", "SUCCESSFUL"), "q", "u").getPurchaseToken());

        // Each of these yields null instead of a purchase: an ENTITLED receipt asked for as
        // "subs", a FAILED status, a missing sku, or any cancelDate present.
        assertNull(PurchaseParser.createPurchase("subs", receipt("ENTITLED", "SUCCESSFUL"), "q", "u"));
        assertNull(PurchaseParser.createPurchase("inapp", receipt("CONSUMABLE", "FAILED"), "q", "u"));
        JSONObject noSku = receipt("CONSUMABLE", "SUCCESSFUL");
        noSku.remove("sku");
        assertNull(PurchaseParser.createPurchase("inapp", noSku, "q", "u"));
        assertNull(PurchaseParser.createPurchase("inapp", receipt("CONSUMABLE", "SUCCESSFUL").put("cancelDate", 1700000001000L), "q", "u"));
    }

    private static ProductDetails subs(String id, boolean priced) throws Exception {
        JSONObject item = new JSONObject().put("itemType", "SUBSCRIPTION").put("title", id);
        return ProductDetailsParser.createProductDetails(id, (priced ? item.put("price", "$1.00") : item).toString());
    }

    private static List<String> offerSkus(ProductDetails details) {
        List<String> skus = new ArrayList<>();
        for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
            skus.add(ProductDetailsParser.stripOfferTokenPrefix(offer.getOfferToken()));
        }
        return skus;
    }

    @Test
    public void termOffersFollowTheParentsOwnInTermOrder() throws Exception {
        Map<String, List<String>> terms = new HashMap<>();
        terms.put("p", Arrays.asList("t2", "t1"));
        ProductDetails coins = ProductDetailsParser.createProductDetails("coins",
                "{\"itemType\":\"CONSUMABLE\",\"price\":\"$0.99\"}");
        // The input is t1, p, coins, t2, orphan. The terms t1 and t2 fold into p. "orphan" is
        // neither a parent nor a term in the map and is dropped. "coins" stays. The output keeps p
        // first, then coins.
        List<ProductDetails> merged = new ParentTermMerger(terms).mergeTermOffers(
                Arrays.asList(subs("t1", true), subs("p", true), coins, subs("t2", true), subs("orphan", true)));
        assertEquals(2, merged.size());
        assertEquals("p", merged.get(0).getProductId());
        // p's own offer comes first, then its terms in the map's order (t2, t1) rather than the
        // input order.
        assertEquals(Arrays.asList("p", "t2", "t1"), offerSkus(merged.get(0)));
        assertEquals(coins, merged.get(1));
        // A parent with no price of its own still takes its terms' offers.
        terms.put("q", Arrays.asList("t1"));
        // The unpriced parent q gets only t1's offer and has no offer of its own.
        assertEquals(Arrays.asList("t1"), offerSkus(new ParentTermMerger(terms).mergeTermOffers(
                Arrays.asList(subs("q", false), subs("t1", true))).get(0)));
    }
}
