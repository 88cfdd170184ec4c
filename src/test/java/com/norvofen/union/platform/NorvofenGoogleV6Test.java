/*
 * Drives NorvofenUnity with access_platform googleV6 on the real Play Billing library; with no
 * Play Store the client never connects, so init fails and each pay stops at the SKU query. Store
 * callbacks are therefore fed in by hand. Private fields of NorvofenGoogleV6 are read by
 * reflection to reach its listeners, which are then called with BillingResult values and Purchase
 * objects built from JSON. setUp records how many error, order-create and reserve posts the shared
 * SdkServer already holds, and posted() looks only past those marks.
 */
package com.norvofen.union.platform;

import static com.norvofen.union.SdkTestSupport.config;
import static com.norvofen.union.SdkTestSupport.nextResult;
import static com.norvofen.union.SdkTestSupport.sentCount;
import static com.norvofen.union.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvofen.server.SdkServer;
import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.SdkTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Google Play platform through NorvofenUnity, on the real Play Billing library: with no Play Store
 * it answers billing unavailable. Paid purchases are built from JSON here, as Play would hand them over.
 */
@RunWith(RobolectricTestRunner.class)
public class NorvofenGoogleV6Test {
    /**
     * ProductId and ProductType fill the two %s placeholders; the LtReserve value gems comes back
     * as the data of pay results.
     */
    private static final String PAY = "{\"LtJoyId\":\"1024\",\"LtReserve\":\"gems\",\"MoneyAmount\":\"600\",\"ProductId\":\"%s\",\"ProductType\":\"%s\"}";
    private SdkServer server;
    private Activity activity;
    /**
     * Per-path post counts taken at setUp; JUnit builds a new instance for each test, so the marks
     * belong to this test.
     */
    private final Map<String, Integer> seen = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config("access_platform", "googleV6");
        for (String path : new String[]{"/error/post", "/order/create", "/order/reserve"}) {
            seen.put(path, server.received(path).size());
        }
    }

    @After
    public void tearDown() throws Exception {
        NorvofenUnity.destroy();
        SdkTestSupport.forgetConfig();
    }

    private JSONObject init() throws Exception {
        int before = sentCount();
        NorvofenUnity.init(activity, true, false, "SDKLinkUI", "SDKInitCallback");
        return nextResult(before);
    }

    /** Waits for a post on path in this test whose value of key starts with prefix, and returns it. */
    private Map<String, String> posted(String path, String key, String prefix) throws Exception {
        // A one-slot array lets the lambda store the match; the scan keeps overwriting it, so when
        // several posts after the mark match, the latest one is returned.
        Map<String, String>[] found = new Map[1];
        waitFor(() -> {
            List<Map<String, String>> posts = server.received(path);
            for (Map<String, String> post : posts.subList(seen.get(path), posts.size())) {
                if (post.getOrDefault(key, "").startsWith(prefix)) {
                    found[0] = post;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void initFetchesProductsThenBillingIsUnavailable() throws Exception {
        int lists = server.received("/product/list").size();
        JSONObject init = init();
        // Init fails with 101 because billing is unavailable, but only after the product list was
        // fetched with platType google and the app's package name as appId.
        assertEquals(101, init.getInt("code"));
        Map<String, String> list = server.received("/product/list").get(lists);
        assertEquals("google", list.get("platType"));
        assertEquals(activity.getPackageName(), list.get("appId"));
        assertEquals("gem_100", NorvofenGoogleV6.mProductList.get("id_5"));
        posted("/error/post", "Message", "Init Failed:");

        // with debug_pay the configured list is used and nothing is fetched; a refused list fails init
        NorvofenUnity.destroy();
        config("debug_pay", "true");
        config("product_list_data", "{\"status\":0}");
        lists = server.received("/product/list").size();
        assertEquals(101, init().getInt("code"));
        posted("/error/post", "Message", "get productList failed");
        assertEquals(lists, server.received("/product/list").size());
    }

    @Test
    public void payCreatesAnOrderThenQueriesTheSku() throws Exception {
        init();
        int orders = server.received("/order/create").size();
        NorvofenUnity.pay(String.format(PAY, "5", "0"));
        // The order request comes from the SDK's background work, so it is waited for rather than
        // read at once.
        Map<String, String> order = posted("/order/create", "productId", "5");
        assertEquals(orders + 1, server.received("/order/create").size());
        assertEquals("google", order.get("plat_type"));
        assertEquals("gems", order.get("reserve"));
        // Without a Play Store the SKU query fails; its error post names the type inapp and the
        // sku gem_100 and includes the billingResult, and a toast is shown to the user.
        assertTrue(posted("/error/post", "Message", "Pay Exception:querySkuDetailsAsync skuType inapp skuList gem_100").get("Message").contains("billingResult"));
        waitFor(() -> "Query sku failed.please update PlayStore app".equals(ShadowToast.getTextOfLatestToast()));

        // setTest moves to the given URLs and fetches the product list again; an order URL that
        // gives no orderId fails the pay
        int lists = server.received("/product/list").size();
        // The four arguments are the product list, order create, notify and reserve URLs; the
        // product list count is checked without waiting, so the refetch has finished by the time
        // setTest returns.
        NorvofenUnity.setTest("http://test.sdk.example/product/list", "http://test.sdk.example/order/none",
                "http://test.sdk.example/order/notify", "http://test.sdk.example/order/reserve");
        assertEquals(lists + 1, server.received("/product/list").size());
        assertEquals("http://test.sdk.example/order/notify", NorvofenGoogleV6.NORVOFEN_CALLBACK_URL);
        assertEquals("http://test.sdk.example/order/reserve", NorvofenGoogleV6.NORVOFEN_QUERY_RESERVE_URL);
        int before = sentCount();
        NorvofenUnity.pay(String.format(PAY, "5", "0"));
        // The pay fails with 141, and the failure is also posted as an error.
        assertEquals(141, nextResult(before).getInt("code"));
        posted("/error/post", "Message", "Create Order Exception:");
    }

    /**
     * Reads a field declared on NorvofenGoogleV6 itself, not an inherited one, bypassing access
     * checks; any reflection failure fails the test.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = NorvofenGoogleV6.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The debug message is m plus the code, so an ITEM_NOT_OWNED answer (code 8) shows up in error
     * posts as m8.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("m" + code).build();
    }

    /**
     * Counts every such post the shared server has ever received, so callers use only its growth.
     */
    private int skuQueries() {
        return (int) server.received("/error/post").stream()
                .filter(p -> p.getOrDefault("Message", "").startsWith("Pay Exception:querySkuDetailsAsync")).count();
    }

    /** Pays product id of type (0 in-app, 1 subs) up to the failed sku query; returns the order id. */
    private String pay(NorvofenGoogleV6 google, String id, String type) throws Exception {
        // Once the count grows, the pay has reached the failed SKU query, and by then mLtOrderId
        // holds this pay's order id.
        int queries = skuQueries();
        NorvofenUnity.pay(String.format(PAY, id, type));
        waitFor(() -> skuQueries() > queries);
        return (String) field(google, "mLtOrderId");
    }

    @Test
    public void purchasesAreNotifiedThenConsumedOrAcknowledged() throws Exception {
        init();
        NorvofenGoogleV6 google = (NorvofenGoogleV6) NorvofenUnity.getAdapter();
        // Taken from the adapter so purchase updates can be fed in directly, in the way Play would
        // deliver them.
        NorvofenGoogleV6.PurchasesUpdatedListenerExtImp updated =
                (NorvofenGoogleV6.PurchasesUpdatedListenerExtImp) field(google, "purchasesUpdatedListenerExtImp");
        String orderId = pay(google, "5", "0");

        // Play hands over a pending and a paid item: only the paid one is posted, then consumed;
        // the unconnected client fails the consume
        int notes = server.received("/order/notify").size();
        int before = sentCount();
        updated.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Arrays.asList(purchase(4, false, orderId, "t0"), purchase(0, false, orderId, "t1")));
        JSONObject failed = nextResult(before);
        assertEquals(141, failed.getInt("code"));
        assertEquals("Consume item failed", failed.getString("info"));
        assertEquals("gems", failed.getString("data"));
        List<Map<String, String>> posts = server.received("/order/notify");
        assertEquals(notes + 1, posts.size());
        assertEquals("inapp", posts.get(notes).get("item_type"));
        assertEquals("sig-t1", posts.get(notes).get("signature"));
        // The server marks the order paid on notify, regardless of the failed consume.
        assertTrue(server.isPaid(orderId));

        // a subscription is acknowledged instead
        orderId = pay(google, "6", "1");
        before = sentCount();
        updated.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Arrays.asList(purchase(0, false, orderId, "t2")));
        assertEquals("acknowledge subs Failed", nextResult(before).getString("info"));
        assertEquals("subs", server.received("/order/notify").get(notes + 1).get("item_type"));

        // a cancelled flow fails the pay and reports the answer
        before = sentCount();
        // No purchase list comes with a cancel; the error post carries the response code, which is
        // 1 for USER_CANCELED.
        updated.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals("Pay failed", nextResult(before).getString("info"));
        posted("/error/post", "Response", "1");

        // consume and acknowledge answers: OK becomes 140, any other 141
        NorvofenGoogleV6.ConsumeResponseListenerExtImp consumed = new NorvofenGoogleV6.ConsumeResponseListenerExtImp();
        consumed.setPurchase(purchase(0, false, orderId, "t3"), "gems");
        consumed.setCallBack(google.mPayCallback);
        NorvofenGoogleV6.AcknowledgeResponseListenerExtImp acked = new NorvofenGoogleV6.AcknowledgeResponseListenerExtImp();
        acked.setPurchase(purchase(0, false, orderId, "t3"), "gems");
        acked.setCallBack(google.mPayCallback);
        before = sentCount();
        consumed.onConsumeResponse(result(BillingClient.BillingResponseCode.OK), "t3");
        consumed.onConsumeResponse(result(BillingClient.BillingResponseCode.ERROR), "t3");
        acked.onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.OK));
        acked.onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED));
        int[] codes = {140, 141, 140, 141};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], nextResult(before + i).getInt("code"));
        }
        // Only the acknowledge failure is looked for in the error posts, by its m8 debug message.
        posted("/error/post", "Message", "acknowledge subs Failed:m8");
    }

    @Test
    public void emptyNotifyAnswerLeavesThePurchaseAlone() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // A local server that answers every request with 200 and no body (length -1), counting a
        // hit only after the reply is closed.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", e -> {
            e.getRequestBody().readAllBytes();
            e.sendResponseHeaders(200, -1);
            e.close();
            hits.incrementAndGet();
        });
        empty.start();
        try {
            init();
            NorvofenGoogleV6 google = (NorvofenGoogleV6) NorvofenUnity.getAdapter();
            String orderId = pay(google, "5", "0");
            // localhost is in Java's default non-proxy hosts, so this notify bypasses the proxy to
            // SdkServer and reaches the empty server instead.
            NorvofenGoogleV6.NORVOFEN_CALLBACK_URL = "http://localhost:" + empty.getAddress().getPort() + "/notify";
            NorvofenGoogleV6.PurchasesUpdatedListenerExtImp updated =
                    (NorvofenGoogleV6.PurchasesUpdatedListenerExtImp) field(google, "purchasesUpdatedListenerExtImp");
            int before = sentCount();
            updated.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                    Arrays.asList(purchase(0, false, orderId, "t4"), purchase(0, false, orderId, "t5")));
            // Both purchases were notified; the pause gives any follow-up on background threads
            // time to send something.
            waitFor(() -> hits.get() == 2);
            Thread.sleep(300);
            waitFor(() -> true);
            // An empty notify answer produced no message for the game.
            assertEquals(before, sentCount());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port open.
            empty.stop(0);
        }
    }

    @Test
    public void unhandledPurchasesAtStartLookUpTheirReserve() throws Exception {
        init();
        NorvofenGoogleV6 google = (NorvofenGoogleV6) NorvofenUnity.getAdapter();
        String orderId = pay(google, "6", "1");
        // Built directly for subscriptions, with the adapter's callback and its billing client, so
        // the query answer can be fed in by hand.
        NorvofenGoogleV6.QueryPurchasesListenerImp query = new NorvofenGoogleV6.QueryPurchasesListenerImp();
        query.setType(activity, BillingClient.ProductType.SUBS, google.mPayCallback, "");
        query.setBillClient((BillingClient) field(google, "mBillingClient"));
        int notes = server.received("/order/notify").size();
        int before = sentCount();
        // Of the three purchases, q0 is pending and q1 is already acknowledged; only the paid,
        // unacknowledged q2 gets a reserve lookup, a subs notify and an acknowledge attempt.
        query.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), Arrays.asList(
                purchase(4, false, orderId, "q0"), purchase(0, true, orderId, "q1"), purchase(0, false, orderId, "q2")));
        JSONObject answer = nextResult(before);
        assertEquals("acknowledge subs Failed", answer.getString("info"));
        assertEquals("gems", answer.getString("data"));
        assertEquals(orderId, posted("/order/reserve", "orderid", orderId).get("orderid"));
        List<Map<String, String>> posts = server.received("/order/notify");
        assertEquals(notes + 1, posts.size());
        assertEquals("subs", posts.get(notes).get("item_type"));
        assertTrue(posts.get(notes).get("purchase").contains("q2"));
    }

    private static Purchase purchase(int state, boolean acknowledged, String orderId, String token) throws Exception {
        return new Purchase(new JSONObject().put("productId", "gem_100").put("purchaseState", state)
                .put("purchaseToken", token).put("acknowledged", acknowledged)
                .put("obfuscatedAccountId", orderId).toString(), "sig-" + token);
    }
}
