/*
 * Robolectric tests run `BillingClientImpl` against `AppstoreStandIn`, which is reset before each
 * test, and against its `PurchaseScreenActivity`. Every listener, including the purchases-updated
 * one given to `getOrCreate`, appends a `[result, payload]` array to `answers`. `lastAnswer`
 * drains the main looper and pops the newest entry. The helpers wrap each async query and flatten
 * list payloads into ids. `buy` launches a flow, creates the screen that flow started and returns
 * the update the screen triggers. The tests cover argument checks, catalog answers, merging term
 * offers, batching past 100 skus, the billing flow, paging of purchase queries and fulfillment.
 */
package com.amazon.device.iap.billingclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amazon.appstore.standin.AppstoreStandIn;
import com.amazon.appstore.standin.PurchaseScreenActivity;
import com.amazon.device.iap.billingclient.api.AcknowledgePurchaseParams;
import com.amazon.device.iap.billingclient.api.BillingFlowParams;
import com.amazon.device.iap.billingclient.api.BillingResult;
import com.amazon.device.iap.billingclient.api.ConsumeParams;
import com.amazon.device.iap.billingclient.api.ProductDetails;
import com.amazon.device.iap.billingclient.api.Purchase;
import com.amazon.device.iap.billingclient.api.QueryProductDetailsParams;
import com.amazon.device.iap.billingclient.api.QueryPurchasesParams;
import com.amazon.device.iap.billingclient.api.SkuDetails;
import com.amazon.device.iap.billingclient.api.SkuDetailsParams;
import com.amazon.device.iap.billingclient.internal.BillingClientImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The served Appstore jar has no stack map frames; Robolectric's instrumentation adds them.
@Config(sdk = 35, instrumentedPackages = "com.amazon.")
public class BillingClientImplTest {

    /**
     * An offer token is this prefix followed by the term's sku, for example the prefix plus
     * "vip_monthly".
     */
    private static final String TOKEN_PREFIX = "amzn1.appstore.iap.compatibility.offerToken.termsku.";

    /** Each answer a listener got: its result, then its list (or token). */
    private final List<Object[]> answers = new ArrayList<>();
    private BillingClientImpl client;

    @Before
    public void setUp() {
        // Resetting before the client is obtained starts every test with the same catalog, no paid
        // flag and no stored receipts.
        AppstoreStandIn.reset();
        // Purchase updates land in the same `answers` list as query answers, so `buy` can read
        // them with `lastAnswer`.
        client = BillingClientImpl.getOrCreate((result, purchases) -> answers.add(new Object[] {result, purchases}),
                RuntimeEnvironment.getApplication());
    }

    private Object[] lastAnswer() {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the newest answer is removed. A test that checks one answer relies on that answer
        // being the last one appended.
        return answers.remove(answers.size() - 1);
    }

    /**
     * The `BillingResult` is always at index 0, so a synchronous result is wrapped in a
     * one-element array to reuse this check.
     */
    private static void assertResult(int code, String message, Object[] answer) {
        assertEquals(code, ((BillingResult) answer[0]).getResponseCode());
        assertEquals(message, ((BillingResult) answer[0]).getDebugMessage());
    }

    private Object[] skuDetails(String type, String... skus) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(type).setSkusList(Arrays.asList(skus)).build(),
                (result, list) -> answers.add(new Object[] {result, list}));
        return lastAnswer();
    }

    private Object[] productDetails(String... idAndType) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Arguments come in pairs, id then type. An odd count reads past the end and throws.
        for (int i = 0; i < idAndType.length; i += 2) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(idAndType[i]).setProductType(idAndType[i + 1]).build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, list) -> answers.add(new Object[] {result, list}));
        return lastAnswer();
    }

    private Object[] purchases(String type) {
        client.queryPurchasesAsync(type, (result, list) -> answers.add(new Object[] {result, list}));
        return lastAnswer();
    }

    private static List<String> skus(Object[] answer) {
        List<String> skus = new ArrayList<>();
        for (Object item : (List<?>) answer[1]) {
            // A Purchase contributes only its first sku.
            skus.add(item instanceof SkuDetails ? ((SkuDetails) item).getSku()
                    : item instanceof ProductDetails ? ((ProductDetails) item).getProductId()
                    : ((Purchase) item).getSkus().get(0));
        }
        return skus;
    }

    /** Launches the flow, opens the purchase screen it started, and returns the purchase update. */
    private Object[] buy(BillingFlowParams params) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // `launchBillingFlow` returns its result synchronously; the purchase screen is started
        // through the looper, hence the idle that follows.
        assertResult(0, "", new Object[] {client.launchBillingFlow(activity, params)});
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseScreenActivity.class.getName(), screen.getComponent().getClassName());
        // Creating the screen runs its `onCreate`, which produces the purchase update read next.
        Robolectric.buildActivity(PurchaseScreenActivity.class, screen).create();
        return lastAnswer();
    }

    @Test
    public void startConnectionAndFeatures() {
        client.startConnection(result -> answers.add(new Object[] {result}));
        assertResult(0, "", lastAnswer());
        assertResult(0, "", new Object[] {client.isFeatureSupported("subscriptions")});
        assertResult(-2, "Client does not support priceChangeConfirmation.",
                new Object[] {client.isFeatureSupported("priceChangeConfirmation")});
    }

    @Test
    public void skuDetailsQueryChecksItsArguments() {
        // The checks run in order: type, then list, then values. A whitespace-only sku counts as
        // empty.
        assertResult(5, "SKU type cannot be null or empty.", skuDetails("", "gold_coins"));
        assertResult(5, "SKUs list cannot be null or empty.", skuDetails("inapp"));
        assertResult(5, "Empty SKU values are not allowed.", skuDetails("inapp", "gold_coins", "  "));
    }

    @Test
    public void skuDetailsAnswerTheCatalogByType() {
        // "vip" is a subscription and "unknown" is not in the catalog, so only the two in-app ids
        // come back, in request order.
        Object[] inapp = skuDetails("inapp", "gold_coins", "remove_ads", "vip", "unknown");
        assertResult(0, "", inapp);
        assertEquals(Arrays.asList("gold_coins", "remove_ads"), skus(inapp));
        // The parent is answered by its first term's details under the parent's id.
        Object[] subs = skuDetails("subs", "vip");
        assertEquals(Collections.singletonList("vip"), skus(subs));
        assertEquals("subs", ((SkuDetails) ((List<?>) subs[1]).get(0)).getType());
    }

    @Test
    public void productDetailsMergeTheTermOffersIntoTheirParent() {
        Object[] answer = productDetails("gold_coins", "inapp", "vip", "subs");
        assertResult(0, "", answer);
        // The terms "vip_monthly" and "vip_yearly" are not listed as products; they become offers
        // on "vip".
        assertEquals(Arrays.asList("gold_coins", "vip"), skus(answer));
        List<ProductDetails.SubscriptionOfferDetails> offers = ((ProductDetails) ((List<?>) answer[1]).get(1)).getSubscriptionOfferDetails();
        assertEquals(2, offers.size());
        assertEquals(TOKEN_PREFIX + "vip_monthly", offers.get(0).getOfferToken());
        assertEquals(TOKEN_PREFIX + "vip_yearly", offers.get(1).getOfferToken());
    }

    @Test
    public void queriesOverOneHundredSkusGoInBatches() {
        // The Appstore answers at most 100 skus a command: 150 must go as two batches.
        List<String> many = new ArrayList<>(Collections.singletonList("gold_coins"));
        List<String> productsAndTypes = new ArrayList<>(Arrays.asList("gold_coins", "inapp"));
        // 1 + 148 + 1 = 150 skus, with the known ones first and last. One falls in each batch
        // (100, then 50), and both still come back in request order.
        for (int i = 0; i < 148; i++) {
            many.add("unknown" + i);
            productsAndTypes.addAll(Arrays.asList("unknown" + i, "inapp"));
        }
        many.add("remove_ads");
        // The product list likewise has 150 entries: "gold_coins", 148 unknown, and "vip" at the
        // end.
        productsAndTypes.addAll(Arrays.asList("vip", "subs"));
        Object[] skuAnswer = skuDetails("inapp", many.toArray(new String[0]));
        assertResult(0, "", skuAnswer);
        assertEquals(Arrays.asList("gold_coins", "remove_ads"), skus(skuAnswer));
        Object[] productAnswer = productDetails(productsAndTypes.toArray(new String[0]));
        assertResult(0, "", productAnswer);
        assertEquals(Arrays.asList("gold_coins", "vip"), skus(productAnswer));
    }

    @Test
    public void launchBillingFlowOpensThePurchaseScreenWhichAnswersUnpaid() throws Exception {
        // The details are built straight from JSON rather than taken from a query; only the
        // product id and type are set.
        SkuDetails coins = new SkuDetails("{\"productId\":\"gold_coins\",\"type\":\"inapp\"}", "{}");
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(coins).build();
        Object[] update = buy(params);
        // The Appstore is not marked paid here, so the screen answers 6 with a null purchase list.
        assertResult(6, "", update);
        assertNull(update[1]);

        // The builder keeps one sku; other counts can only be set behind it.
        Field list = BillingFlowParams.class.getDeclaredField("skuDetailsList");
        // The field is private, so it is opened by reflection to set list sizes the builder cannot
        // produce.
        list.setAccessible(true);
        list.set(params, new ArrayList<>());
        // An empty list is refused both as the returned result and through the purchases listener.
        assertResult(5, "SKU details list cannot be empty.", new Object[] {client.launchBillingFlow(null, params)});
        assertResult(5, "SKU details list cannot be empty.", lastAnswer());
        list.set(params, new ArrayList<>(Arrays.asList(coins, coins)));
        // Two skus are answered -2 as a returned result only.
        assertEquals(-2, client.launchBillingFlow(null, params).getResponseCode());
    }

    @Test
    public void purchaseQueriesAnswerNoPurchaseUnpaidAndCheckTheType() {
        // With nothing paid, both product types answer 0 with an empty list.
        for (String type : new String[] {"inapp", "subs"}) {
            Object[] answer = purchases(type);
            assertResult(0, "", answer);
            assertEquals(Collections.emptyList(), answer[1]);
        }
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                (result, list) -> answers.add(new Object[] {result, list}));
        assertEquals(Collections.emptyList(), lastAnswer()[1]);
        // An unknown type is refused with code 5. The message names it a SKU type or a product
        // type depending on which query form was used.
        assertResult(5, "Unsupported SKU type coins provided.", purchases("coins"));
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("coins").build(),
                (result, list) -> answers.add(new Object[] {result, list}));
        assertResult(5, "Unsupported product type coins provided.", lastAnswer());
    }

    @Test
    public void aPaidReceiptBecomesAPurchaseAndIsReportedDelivered() {
        // This must be set before `buy` so the screen answers with a receipt instead of unpaid.
        AppstoreStandIn.setPaid(true);
        ProductDetails vip = (ProductDetails) ((List<?>) productDetails("vip", "subs")[1]).get(0);
        // Offers come in the parent's term order (monthly, then yearly), so index 1 picks the
        // yearly term.
        String yearly = vip.getSubscriptionOfferDetails().get(1).getOfferToken();
        Object[] update = buy(BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(vip).setOfferToken(yearly).build())).build());
        assertResult(0, "", update);
        // The purchase carries the term sku "vip_yearly", not the parent id "vip".
        assertEquals(Collections.singletonList("vip_yearly"), skus(update));

        Object[] subs = purchases("subs");
        assertEquals(Collections.singletonList("vip_yearly"), skus(subs));
        // Once the purchase has been reported, the Appstore holds DELIVERED for its token, which
        // differs from the FULFILLED that acknowledge and consume set.
        assertEquals("DELIVERED", AppstoreStandIn.getFulfillment(((Purchase) ((List<?>) subs[1]).get(0)).getPurchaseToken()));
        // The subscription receipt does not appear in an in-app query.
        assertEquals(Collections.emptyList(), purchases("inapp")[1]);
    }

    @Test
    public void purchaseQueriesFollowTheCursorOverPages() throws Exception {
        AppstoreStandIn.setPaid(true);
        // Twenty-three receipts are more than one page, so a correct answer requires following the
        // cursor. The HashSet size shows no receipt was returned twice.
        for (int i = 0; i < 23; i++) {
            AppstoreStandIn.answerPurchase(UUID.randomUUID().toString(), "gold_coins");
        }
        Object[] answer = purchases("inapp");
        assertResult(0, "", answer);
        List<String> tokens = new ArrayList<>();
        for (Object purchase : (List<?>) answer[1]) {
            tokens.add(((Purchase) purchase).getPurchaseToken());
        }
        assertEquals(23, tokens.size());
        assertEquals(23, new java.util.HashSet<>(tokens).size());
    }

    @Test
    public void acknowledgeAndConsumeAreFulfillments() {
        // Acknowledge and consume both end as FULFILLED; consume also hands the token back to its
        // listener.
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken("receipt-1").build(),
                result -> answers.add(new Object[] {result}));
        assertResult(0, "", lastAnswer());
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken("receipt-2").build(),
                (result, token) -> answers.add(new Object[] {result, token}));
        Object[] consumed = lastAnswer();
        assertResult(0, "", consumed);
        assertEquals("receipt-2", consumed[1]);
        assertEquals("FULFILLED", AppstoreStandIn.getFulfillment("receipt-1"));
        assertEquals("FULFILLED", AppstoreStandIn.getFulfillment("receipt-2"));

        // A missing token throws synchronously instead of being answered through the listener.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> client.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().build(), result -> { }));
        assertEquals("Purchase token cannot be null", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> client.consumeAsync(ConsumeParams.newBuilder().build(), (r, t) -> { }));
    }
}
