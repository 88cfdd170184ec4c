/*
 * Robolectric tests of the Huawei billing client: connection state, catalog queries, the purchase
 * flow through ProxyBillingActivity, and purchase signature checks. Each test builds a fresh
 * client whose listener records the response code of each purchase update. Other callback results
 * collect in answers. Those results are asserted right after the call that triggers them, so they
 * arrive on the calling thread, while purchase updates are read only after the main looper idles.
 * Purchases are signed with freshly generated keys, and tearDown clears owned purchases so none
 * carry into the next test.
 */
package gg.ralvolin.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.StandInIapClient;
import com.huawei.hms.iap.StandInPayActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingClientImplHuaweiTest {
    private final List<Integer> updates = new ArrayList<>();
    /**
     * Holds callback results in arrival order, mixing Integer codes and String values, so one
     * equals check can cover a whole sequence.
     */
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;
    private BillingClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = BillingClient.newBuilder(activity).setListener((code, purchases) -> updates.add(code))
                .setAppId("app-7").build();
    }

    @After
    public void tearDown() {
        StandInIapClient.clearOwnedPurchases();
    }

    /**
     * Generates a new 1024-bit RSA pair on each call. Its signatures verify only against its own
     * public key.
     */
    static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * Signs the UTF-8 bytes of the data and returns the signature as standard Base64, the form
     * that doCheck reads.
     */
    static String sign(PrivateKey key, String data, String algorithm) throws Exception {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(key);
        signature.update(data.getBytes("utf-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * Returns the setup code. This works only because onBillingSetupFinished runs before
     * startConnection returns; if it did not, remove(0) would throw IndexOutOfBoundsException.
     */
    private int connect() {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                answers.add(responseCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
                answers.add("disconnected");
            }
        });
        return (Integer) answers.remove(0);
    }

    private static BillingFlowParams gem100() {
        return BillingFlowParams.newBuilder().setSku("gem_100").setType("inapp").setDeveloperPayload("order-1").build();
    }

    /** launchBillingFlow, then the pay screen's answer back through ProxyBillingActivity. */
    private int payThroughProxy() {
        assertEquals(0, client.launchBillingFlow(activity, gem100()));
        // The launch starts ProxyBillingActivity from the calling activity, and that intent is
        // replayed here to create the proxy.
        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, proxyIntent).create().get();
        // Creating the proxy starts the pay screen, which is recorded on the application rather
        // than the activity.
        Intent payIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StandInPayActivity.class.getName(), payIntent.getComponent().getClassName());
        ShadowActivity pay = shadowOf(Robolectric.buildActivity(StandInPayActivity.class, payIntent).create().get());
        // Hands the pay screen's result back to the proxy under the request code the proxy used to
        // send the pay intent.
        shadowOf(proxy).callOnActivityResult(shadowOf(proxy).getLastIntentSenderRequest().requestCode,
                pay.getResultCode(), pay.getResultIntent());
        assertTrue(proxy.isFinishing());
        // The proxy is already finishing at this point. Idling the main looper lets the purchase
        // update reach the listener before the last code is read.
        shadowOf(Looper.getMainLooper()).idle();
        return updates.remove(updates.size() - 1);
    }

    @Test
    public void connectsQueriesTheCatalogInRequestOrderAndAnswersAsTheCodeSays() {
        // Before connecting, the state is 3 and feature checks answer -1. After a successful setup
        // (0), the state becomes 0.
        assertEquals(3, client.getConnectionState());
        assertEquals(-1, client.isFeatureSupported("subscriptions"));
        assertEquals(0, connect());
        assertTrue(client.isReady());
        assertEquals(0, client.getConnectionState());
        assertEquals(-2, client.isFeatureSupported("subscriptions"));
        assertEquals(5, client.isFeatureSupported("inapp"));

        List<String> ids = Arrays.asList("gem_1200", "unknown", "gem_100");
        // Both catalog callbacks run at once. Of the three ids asked for, "unknown" is dropped and
        // the rest keep request order, so each query adds 0, gem_1200, gem_100. Acknowledging then
        // adds -2.
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(ids).build(), (code, list) -> {
            answers.add(code);
            for (SkuDetails details : list) {
                answers.add(details.getSku());
            }
        });
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (code, list) -> {
                    answers.add(code);
                    for (ProductDetails details : list) {
                        answers.add(details.getProductId());
                    }
                });
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken("t").build(), answers::add);
        assertEquals(Arrays.asList(0, "gem_1200", "gem_100", 0, "gem_1200", "gem_100", -2), answers);

        client.endConnection();
        // After endConnection the state returns to 3, and a launch is refused with -1.
        assertEquals(3, client.getConnectionState());
        assertEquals(-1, client.launchBillingFlow(activity, gem100()));
    }

    @Test
    public void convertToProductTypeMapsSkuTypesIgnoringCase() {
        BillingClientImplHuawei huawei = (BillingClientImplHuawei) client;
        // Matching ignores case: "inapp" in any case is a consumable and "Subs" is a subscription.
        // Any other string throws IllegalArgumentException, and null throws NullPointerException.
        assertEquals(IapClient.PriceType.IN_APP_CONSUMABLE, huawei.convertToProductType("inapp"));
        assertEquals(IapClient.PriceType.IN_APP_CONSUMABLE, huawei.convertToProductType("INAPP"));
        assertEquals(IapClient.PriceType.IN_APP_SUBSCRIPTION, huawei.convertToProductType("Subs"));
        assertThrows(IllegalArgumentException.class, () -> huawei.convertToProductType("gift"));
        assertThrows(NullPointerException.class, () -> huawei.convertToProductType(null));
    }

    @Test
    public void launchGoesThroughProxyToThePayScreenAndBadSignaturesAreRefused() throws Exception {
        connect();
        // The sku query runs before the launch. The purchase-init log checked below carries
        // gem_100's USD amount of 0.99.
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Arrays.asList("gem_100")).build(),
                (code, list) -> { });
        // the stand-in pay screen answers cancelled
        assertEquals(1, payThroughProxy());
        // The first BillingHelper log entry is the purchase-init event written during the launch.
        String init = ShadowLog.getLogsForTag("BillingHelper").get(0).msg;
        assertTrue(init, init.startsWith("MultistorePurchaseInit")
                && init.contains("currencyCode=USD, orderAmount=0.99, sellerGoodsId=gem_100"));

        // paid (tests only), but signed with a key that is not the built-in one
        String data = "{\"orderId\":\"o1\",\"purchaseToken\":\"tok1\",\"purchaseState\":0}";
        // The next purchase returns this data signed with a fresh key, so it fails verification
        // and the update carries code 5.
        StandInIapClient.payNextPurchase(data, sign(newKeys().getPrivate(), data, "SHA256withRSA"));
        assertEquals(5, payThroughProxy());

        // consume of a purchase never bought fails; the success stats are recorded before it
        client.consumeAsync("tok1", (code, token) -> answers.add(code + " " + token));
        // The consume callback gets failure code 6 together with the token it was given.
        assertEquals(Arrays.asList("6 tok1"), answers);
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("BillingHelper");
        // The last BillingHelper entry is still the success record, so the failed consume adds
        // nothing under that tag after it.
        assertTrue(events.get(events.size() - 1).msg.startsWith("MultistorePurchaseSuccess"));
    }

    @Test
    public void ownedPurchasesThatFailVerificationAreSkipped() throws Exception {
        connect();
        PrivateKey key = newKeys().getPrivate();
        for (String token : new String[] {"a", "b"}) {
            String data = "{\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}";
            StandInIapClient.addOwnedPurchase(data, sign(key, data, "SHA256withRSA"));
        }
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (result, purchases) -> answers.add(result.getResponseCode() + " " + purchases.size()));
        // The query itself succeeds with 0, but both purchases fail verification and are left out,
        // so the list size is 0.
        assertEquals(Arrays.asList("0 0"), answers);
    }

    @Test
    public void cipherUtilChecksSignaturesWithTheGivenKey() throws Exception {
        KeyPair keys = newKeys();
        // The public key is passed as Base64 of its X.509 encoding.
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String data = "{\"purchaseToken\":\"t\"}";
        String signature = sign(keys.getPrivate(), data, "SHA256withRSA");
        assertTrue(BillingClientImplHuawei.CipherUtil.doCheck(data, signature, publicKey));
        // Changing the data breaks the signature: the value "t" becomes "x", giving
        // {"purchaseToken":"x"}.
        assertFalse(BillingClientImplHuawei.CipherUtil.doCheck(data.replace('t', 'x'), signature, publicKey));
        // An empty signature or an empty key gives false rather than throwing.
        assertFalse(BillingClientImplHuawei.CipherUtil.doCheck(data, "", publicKey));
        assertFalse(BillingClientImplHuawei.CipherUtil.doCheck(data, signature, ""));
    }
}
