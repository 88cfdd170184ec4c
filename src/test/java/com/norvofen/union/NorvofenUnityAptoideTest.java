/*
 * Runs the game's NorvofenUnity calls with access_platform set to "aptoide" against SdkServer,
 * checking both the results sent to the game and the parameters the server recorded for each path.
 * AppcoinsBillingClient.setPaid decides whether a purchase succeeds, and tearDown clears it along
 * with the NorvofenUnity state and the config. post() polls for the request at a given index on a
 * path, so tests count a path's requests before an action and then wait for the next one.
 */
package com.norvofen.union;

import static com.norvofen.union.SdkTestSupport.config;
import static com.norvofen.union.SdkTestSupport.nextResult;
import static com.norvofen.union.SdkTestSupport.sentCount;
import static com.norvofen.union.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.norvofen.server.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/**
 * The game's calls through NorvofenUnity on the Aptoide platform (AppCoins billing stand-in),
 * against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NorvofenUnityAptoideTest {
    /**
     * Records the parameters posted to each path, in order.
     */
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        config("access_platform", "aptoide");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        NorvofenUnity.destroy();
        // The paid state is static and would otherwise carry over into the next test.
        AppcoinsBillingClient.setPaid(null);
        SdkTestSupport.forgetConfig();
    }

    private JSONObject init() throws Exception {
        int before = sentCount();
        NorvofenUnity.init(activity, true, false, "SDKLinkUI", "SDKInitCallback");
        return nextResult(before);
    }

    /**
     * Swaps the product in PAY_JSON; for example "9" turns ProductId=5 into ProductId=9.
     */
    private JSONObject pay(String productId) throws Exception {
        int before = sentCount();
        NorvofenUnity.pay(NorvofenUnityDemoTest.PAY_JSON.replace("ProductId=5", "ProductId=" + productId));
        return nextResult(before);
    }

    /**
     * Waits until the index-th request on path exists, counting from 0, then returns its
     * parameters.
     */
    private Map<String, String> post(String path, int index) throws Exception {
        waitFor(() -> server.received(path).size() > index);
        return server.received(path).get(index);
    }

    private static Map<String, String> last(List<Map<String, String>> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void initAndUnpaidPay() throws Exception {
        config("norvofen_debug", "true");
        assertEquals(100, init().getInt("code"));
        // Init asks the server for the product list with platType aptoide_android.
        assertEquals("aptoide_android", last(server.received("/product/list")).get("platType"));

        // Counted before pay, so this pay's error report is the entry at that index.
        int errors = server.received("/error/post").size();
        JSONObject unpaid = pay("5");
        assertEquals(141, unpaid.getInt("code"));
        assertEquals("Pay failed", unpaid.getString("info"));
        // On failure the data field echoes the LtReserve value.
        assertEquals("元宝100", unpaid.getString("data"));
        assertEquals("aptoide_android", last(server.received("/order/create")).get("plat_type"));
        // An unpaid purchase is reported to the error path with Response 1, and the unknown
        // product below with Response 4.
        assertEquals("1", post("/error/post", errors).get("Response"));

        // product 9 is not in the server's list: the empty sku is logged, and the store refuses it
        assertEquals(141, pay("9").getInt("code"));
        assertTrue(ShadowLog.getLogsForTag("NorvofenTools").stream()
                .anyMatch(l -> l.msg.equals("error skuId is empty!!!!!!!!!!")));
        assertEquals("4", post("/error/post", errors + 1).get("Response"));
    }

    @Test
    public void initFailsWithoutProductList() throws Exception {
        // Points the product list at a path the server does not serve, so init fails with 101 and
        // an error report is posted.
        config("product_list_url", "http://netuser.sdk.example/none");
        int errors = server.received("/error/post").size();
        assertEquals(101, init().getInt("code"));
        assertTrue(post("/error/post", errors).get("Message").startsWith("get productList failed"));
    }

    @Test
    public void paidPurchasesAreNotifiedAndConsumed() throws Exception {
        // Purchases now succeed with these signature bytes, and the notify request's signature is
        // checked against a fixed string.
        AppcoinsBillingClient.setPaid(new byte[]{(byte) 0xfb, (byte) 0xef, (byte) 0xff, 0});
        init();
        int notes = server.received("/order/notify").size();
        JSONObject paid = pay("5");
        assertEquals(140, paid.getInt("code"));
        assertEquals("元宝100", paid.getString("data"));
        Map<String, String> note = server.received("/order/notify").get(notes);
        assertEquals("++//AA==", note.get("signature"));
        assertEquals("inapp", note.get("item_type"));
        // The purchase's developerPayload is an order the server has marked paid.
        assertTrue(server.isPaid(new JSONObject(note.get("purchase")).getString("developerPayload")));

        // the game ends before the purchase is consumed: onDestroy ended the connection, so the
        // consume fails (141) and the purchase stays owned
        int before = sentCount();
        NorvofenUnity.pay(NorvofenUnityDemoTest.PAY_JSON);
        // Polls for up to 1000 times 10 ms, about ten seconds, for the second notify.
        for (int i = 0; i < 1000 && server.received("/order/notify").size() <= notes + 1; i++) {
            Thread.sleep(10); // the main looper is not run, so the consume waits
        }
        // Destroyed before the main looper runs, so the waiting consume cannot complete.
        NorvofenUnity.destroy();
        JSONObject failed = nextResult(before);
        assertEquals(141, failed.getInt("code"));
        assertEquals("Consume item failed", failed.getString("info"));

        // the next start finds it owned, posts it again and consumes it
        String owned = server.received("/order/notify").get(notes + 1).get("purchase");
        assertEquals(100, init().getInt("code"));
        note = post("/order/notify", notes + 2);
        assertEquals(owned, note.get("purchase"));
        assertEquals("++//AA==", note.get("signature"));
        // A new client queries the purchases; the list becomes empty once the restart has consumed
        // the owned one.
        waitFor(() -> new AppcoinsBillingClient(null).queryPurchases("inapp").getPurchases().isEmpty());
    }
}
