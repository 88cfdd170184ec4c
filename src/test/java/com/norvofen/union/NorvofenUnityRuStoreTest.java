/*
 * Drives NorvofenUnity with access_platform ruStore, where RuStoreUnityBillingClient's static paid
 * switch decides whether a purchase succeeds. The tests check init's product fetch and its failure
 * modes, and an unpaid pay that yields 141 plus an error post. They also check a paid pay that is
 * notified and then confirmed, and purchases left owned that are deleted directly or settled at
 * the next init. Request and message counts are snapshotted before each action because SdkServer
 * and UnityPlayer's message list are shared across tests.
 */
package com.norvofen.union;

import static com.norvofen.union.NorvofenUnityDemoTest.PAY_JSON;
import static com.norvofen.union.SdkTestSupport.config;
import static com.norvofen.union.SdkTestSupport.nextResult;
import static com.norvofen.union.SdkTestSupport.sentCount;
import static com.norvofen.union.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norvofen.server.SdkServer;
import com.norvofen.union.platform.NorvofenRuStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.unitysdk.billingclient.RuStoreUnityBillingClient;
import ru.rustore.unitysdk.billingclient.callbacks.PurchasesResponseListener;

/**
 * The game's calls through NorvofenUnity with access_platform=ruStore, against the SDK server
 * stand-in and the RuStore billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NorvofenUnityRuStoreTest {
    private static final String NOTIFY_URL = "http://netuser.sdk.example/order/notify";

    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config("access_platform", "ruStore");
        // mProductList is static on NorvofenRuStore; clearing it keeps one test's products out of
        // the next.
        NorvofenRuStore.mProductList.clear();
    }

    @After
    public void tearDown() throws Exception {
        NorvofenUnity.destroy();
        SdkTestSupport.forgetConfig();
        // The paid switch is static too, so it is reset for the following test.
        RuStoreUnityBillingClient.setPaid(false);
    }

    private JSONObject init() throws Exception {
        int before = sentCount();
        NorvofenUnity.init(activity, true, false, "SDKLinkUI", "SDKInitCallback");
        return nextResult(before);
    }

    private JSONObject pay() throws Exception {
        int before = sentCount();
        NorvofenUnity.pay(PAY_JSON);
        return nextResult(before);
    }

    /**
     * Returns the first error post after the snapshot: with posts at 4, it waits for a fifth and
     * returns index 4.
     */
    private Map<String, String> nextErrorPost(int posts) throws Exception {
        waitFor(() -> server.received("/error/post").size() > posts);
        return server.received("/error/post").get(posts);
    }

    /**
     * The list is returned as soon as getPurchases returns, holding only what OnSuccess delivered
     * by then; a failure leaves it empty.
     */
    private static List<Purchase> owned() {
        List<Purchase> list = new ArrayList<>();
        new RuStoreUnityBillingClient().getPurchases(new PurchasesResponseListener() {
            @Override
            public void OnSuccess(List<Purchase> purchases) {
                list.addAll(purchases);
            }

            @Override
            public void OnFailure(Throwable throwable) {
            }
        });
        return list;
    }

    @Test
    public void initAndUnpaidPay() throws Exception {
        int lists = server.received("/product/list").size();
        assertEquals(100, init().getInt("code"));
        assertEquals(lists + 1, server.received("/product/list").size());

        int posts = server.received("/error/post").size();
        assertEquals(141, pay().getInt("code"));
        List<Map<String, String>> orders = server.received("/order/create");
        Map<String, String> order = orders.get(orders.size() - 1);
        // The order carries the server's product id 5, while the error post names the store sku
        // gem_100.
        assertEquals("ru", order.get("plat_type"));
        assertEquals("5", order.get("productId"));
        Map<String, String> error = nextErrorPost(posts);
        assertEquals("-1", error.get("Response"));
        assertTrue(error.get("Message"), error.get("Message").contains("not paid: gem_100"));
    }

    @Test
    public void emptyOrFailedProductListFailsInit() throws Exception {
        // First failure: debug_pay with a configured answer whose product_list is empty.
        config("debug_pay", "true");
        config("product_list_data", "{\"status\":1,\"product_list\":{}}");
        int posts = server.received("/error/post").size();
        assertEquals(101, init().getInt("code"));
        assertTrue(nextErrorPost(posts).get("Message").startsWith("get productList failed"));
        // Torn down so the second init starts anew.
        NorvofenUnity.destroy();

        config("debug_pay", "false");
        // Second failure: debug_pay off and a product list path the server does not serve.
        config("product_list_url", "http://netuser.sdk.example/product/none");
        posts = server.received("/error/post").size();
        assertEquals(101, init().getInt("code"));
        assertTrue(nextErrorPost(posts).get("Message").startsWith("get productList failed"));
    }

    @Test
    public void paidPurchaseIsNotifiedAndConfirmed() throws Exception {
        RuStoreUnityBillingClient.setPaid(true);
        init();
        JSONObject paid = pay();
        assertEquals(140, paid.getInt("code"));
        // the reserve comes from this platform's query_reserve_url
        assertEquals("元宝100", paid.getString("data"));
        List<Map<String, String>> lookups = server.received("/order/reserve");
        String orderId = lookups.get(lookups.size() - 1).get("orderid");
        // The server marked the order paid after the notify, and the empty owned list shows the
        // purchase was confirmed to the store.
        assertTrue(server.isPaid(orderId));
        assertTrue(owned().isEmpty());

        // a confirm the store refuses
        NorvofenRuStore ruStore = (NorvofenRuStore) NorvofenUnity.getAdapter();
        int before = sentCount();
        // Confirming an id the store does not know fails, and the adapter's mPayCallback passes
        // that failure to the game as 141.
        ruStore.consumeAsync(activity, new RuStoreUnityBillingClient(), "unknown", ruStore.mPayCallback, "r");
        assertEquals(141, nextResult(before).getInt("code"));
    }

    @Test
    public void ownedPurchaseIsDeletedOrSettledAtStart() throws Exception {
        RuStoreUnityBillingClient.setPaid(true);
        String failingNotify = "http://netuser.sdk.example/order/none";
        // With notify failing, the purchase is not confirmed after pay, so it stays owned for
        // deletePurchase to act on.
        config("notify_url", failingNotify);
        init();
        NorvofenUnity.pay(PAY_JSON);
        waitFor(() -> owned().size() == 1);
        NorvofenRuStore ruStore = (NorvofenRuStore) NorvofenUnity.getAdapter();
        String purchaseId = owned().get(0).getPurchaseId();
        int before = sentCount();
        ruStore.deletePurchase(activity, new RuStoreUnityBillingClient(), purchaseId, ruStore.mPayCallback, "r");
        // Deleting the owned purchase succeeds; deleting the same id again fails, and that result
        // is read as the message after it.
        assertEquals(140, nextResult(before).getInt("code"));
        ruStore.deletePurchase(activity, new RuStoreUnityBillingClient(), purchaseId, ruStore.mPayCallback, "r");
        assertEquals(141, nextResult(before + 1).getInt("code"));

        // notify fails again: the purchase stays owned until the next start settles it
        NorvofenUnity.pay(PAY_JSON);
        // Each pay in this test posts one 404 from the failing notify path, so a count of 2 means
        // this second pay's notify has failed too.
        waitFor(() -> server.received("/error/post").stream()
                .filter(post -> post.get("Message").contains("404 from " + failingNotify)).count() == 2);
        // The developer payload holds the order id, which the reserve lookup at the next init is
        // checked against.
        String orderId = owned().get(0).getDeveloperPayload();
        NorvofenUnity.destroy();
        config("notify_url", NOTIFY_URL);
        int lookups = server.received("/order/reserve").size();
        // Init with the working notify URL finds the owned purchase, looks up its reserve,
        // notifies it and confirms it, which empties the owned list.
        assertEquals(100, init().getInt("code"));
        waitFor(() -> owned().isEmpty());
        assertEquals(orderId, server.received("/order/reserve").get(lookups).get("orderid"));
        assertTrue(server.isPaid(orderId));
    }
}
