/*
 * Drives NorvofenUnity with access_platform set to nowgg under Robolectric, checking both the
 * requests SdkServer records and the messages UnityPlayer hands to the game. The server is a
 * single instance shared by every test in the JVM, so each test snapshots a request or message
 * count before acting and reads only what arrives after it. setUp applies config overrides before
 * the first init. tearDown destroys the SDK, drops the overrides and empties StandInIapClient's
 * owned purchases, so no test sees another's state.
 */
package com.norvofen.union;

import static com.norvofen.union.SdkTestSupport.config;
import static com.norvofen.union.SdkTestSupport.nextResult;
import static com.norvofen.union.SdkTestSupport.sentCount;
import static com.norvofen.union.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.StandInIapClient;
import com.huawei.hms.iap.StandInPayActivity;
import com.norvofen.server.SdkServer;
import com.norvofen.union.platform.NorvofenNowgg;

import gg.ralvolin.billingclient.api.ProxyBillingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * The game's calls through NorvofenUnity with access_platform=nowgg: the SDK server stand-in and
 * the gg.ralvolin billing client over the Huawei IAP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NorvofenUnityNowggTest {
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        config("access_platform", "nowgg");
        config("norvofen_debug", "true");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        NorvofenUnity.destroy();
        // forgetConfig nulls PropertyUtil's cached Properties, so overrides made in this test do
        // not carry into the next one.
        SdkTestSupport.forgetConfig();
        StandInIapClient.clearOwnedPurchases();
    }

    private JSONObject init() throws Exception {
        // Snapshot first so nextResult returns this init's message: with 3 messages already sent,
        // nextResult(3) waits for a fourth and parses its third element as JSON.
        int before = sentCount();
        NorvofenUnity.init(activity, true, false, "SDKLinkUI", "SDKInitCallback");
        return nextResult(before);
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Signs the UTF-8 bytes with the private key and returns standard Base64, the signature form
     * verifyPurchase is given below.
     */
    private static String sign(KeyPair keys, String data, String algorithm) throws Exception {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("utf-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    @Test
    public void initFetchesProductsConnectsAndSkipsUnverifiableOwnedPurchases() throws Exception {
        // Generated afresh, so the purchase carries a well-formed signature that cannot match the
        // key the SDK checks with.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String owned = "{\"orderId\":\"LT1\",\"purchaseToken\":\"tok\",\"purchaseState\":0}";
        StandInIapClient.addOwnedPurchase(owned, sign(keys, owned, "SHA256withRSA"));
        int notes = server.received("/order/notify").size();

        assertEquals(100, init().getInt("code"));
        List<Map<String, String>> lists = server.received("/product/list");
        assertEquals("nowgg", lists.get(lists.size() - 1).get("platType"));
        // The product list is stored keyed by id_ plus the server's product id, here id_5 for the
        // sku gem_100.
        assertEquals("gem_100", NorvofenNowgg.mProductList.get("id_5"));
        // both owned-purchase queries ran; the purchase failed the built-in key and was not reported
        assertEquals(2, ShadowLog.getLogsForTag("BillingClientImplHuawei").stream()
                .filter(item -> item.msg.equals("obtainOwnedPurchases: verify signature failed")).count());
        assertEquals(notes, server.received("/order/notify").size());
    }

    @Test
    public void initFailsWhenTheProductListFails() throws Exception {
        // The host reaches SdkServer through the JVM proxy properties set by
        // SdkTestSupport.server(), and this path is one the server does not serve.
        config("product_list_url", "http://netuser.sdk.example/product/missing");
        int errors = server.received("/error/post").size();
        assertEquals(101, init().getInt("code"));
        // The error post comes from a background thread after the result, so wait for it before
        // reading the entry at the old count.
        waitFor(() -> server.received("/error/post").size() > errors);
        assertTrue(server.received("/error/post").get(errors).get("Message").startsWith("get productList failed"));
    }

    @Test
    public void payGoesThroughProxyToThePayScreenAndUnpaidIs141() throws Exception {
        init();
        int orders = server.received("/order/create").size();
        int before = sentCount();
        NorvofenUnity.pay(NorvofenUnityDemoTest.PAY_JSON);
        // Once this log line appears, the order request has been recorded and the proxy activity
        // has been started, so both can be read without further waiting.
        waitFor(() -> logged("NorvofenTools", "platformPay responseCode:0"));
        assertEquals("nowgg", server.received("/order/create").get(orders).get("plat_type"));
        assertTrue(logged("BillingHelper", "MultistorePurchaseInit"));

        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), proxyIntent.getComponent().getClassName());
        // Creating the proxy makes it start the pay screen from the application context, which is
        // why the next intent is read from the application's shadow.
        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, proxyIntent).create().get();
        Intent payIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StandInPayActivity.class.getName(), payIntent.getComponent().getClassName());
        ShadowActivity pay = shadowOf(Robolectric.buildActivity(StandInPayActivity.class, payIntent).create().get());
        // The pay screen's result is handed to the proxy by hand, under the request code of the
        // proxy's last intent sender request.
        shadowOf(proxy).callOnActivityResult(shadowOf(proxy).getLastIntentSenderRequest().requestCode,
                pay.getResultCode(), pay.getResultIntent());
        assertEquals(141, nextResult(before).getInt("code"));
    }

    @Test
    public void securityVerifiesPurchasesWithTheStoresAlgorithm() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String data = "{\"purchaseToken\":\"t\"}";
        String huawei = sign(keys, data, "SHA256withRSA");
        assertTrue(NorvofenNowgg.Security.verifyPurchase(key, data, huawei, "huawei"));
        assertTrue(NorvofenNowgg.Security.verifyPurchase(key, data, sign(keys, data, "SHA1withRSA"), "google"));
        // The store name picks the algorithm: huawei expects SHA256withRSA and google SHA1withRSA,
        // so the SHA256 signature fails under google.
        assertFalse(NorvofenNowgg.Security.verifyPurchase(key, data, huawei, "google"));
        // Only lowercase t changes, turning the data into {"purchaseToken":"x"}, so the signature
        // no longer matches.
        assertFalse(NorvofenNowgg.Security.verifyPurchase(key, data.replace('t', 'x'), huawei, "huawei"));
        // An empty signature or an empty key gives false rather than an exception.
        assertFalse(NorvofenNowgg.Security.verifyPurchase(key, data, "", "huawei"));
        assertFalse(NorvofenNowgg.Security.verifyPurchase("", data, huawei, "huawei"));
    }
}
