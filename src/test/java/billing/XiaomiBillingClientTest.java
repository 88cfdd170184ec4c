/*
 * Robolectric tests drive the billing client against a StoreBillingService created in-process,
 * whose binder `serve` registers for the client's own bind intent, so `startConnection` reaches it
 * through the shadowed `bindService`. `connect` installs a purchases listener and a setup listener
 * that append to the test's lists, then drains the main looper so the posted callbacks run. The
 * assertions read those lists, `StateHolder.instance` and the client's fields. The tests cover the
 * native bind, the web cashier used when binding fails, subscription support by plugin version and
 * region, purchase broadcasts, binder death and the float view.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.global.payment.StoreBillingService;

import config.BillingConstants;
import state.StateHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class XiaomiBillingClientTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each setup result is kept in arrival order, so the second `startConnection` or a rebind
     * shows up as index 1.
     */
    private final List<BillingResult> setups = new ArrayList<>();
    /**
     * `updates` and `purchases` are filled together by one listener call, so index i of each
     * belongs to the same update.
     */
    private final List<BillingResult> updates = new ArrayList<>();
    private final List<List<Purchase>> purchases = new ArrayList<>();

    /** Starts the store's service stand-in and registers its binder for the client's bind intent. */
    private StoreBillingService serve(XiaomiBillingClient client, int pluginVersion, boolean otherProcess) {
        // `create()` runs the service's `onCreate` before `onBind` is asked for its binder.
        StoreBillingService service = Robolectric.buildService(StoreBillingService.class).create().get();
        // The client is expected to read this value back once connected: the first test sets 125
        // and then asserts that `client.pluginVersion` is 125.
        service.pluginVersion = pluginVersion;
        IBinder binder = service.onBind(null);
        if (otherProcess) {
            // Another process's binder has no local interface: the client talks through Stub.Proxy.
            IBinder remote = binder;
            // The wrapper attaches no interface and forwards each transaction unchanged to the
            // service's binder. Every call therefore goes through Parcel marshalling in both
            // directions instead of a direct method call.
            binder = new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    return remote.transact(code, data, reply, flags);
                }
            };
        }
        // The shadow matches on the intent the client builds itself, so the bind succeeds only
        // while `createBindIntent` equals the intent `startConnection` uses. The component's
        // package is what `StateHolder.servicePackage` later reports.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(client.createBindIntent(),
                new ComponentName("com.xiaomi.discover", "StoreBillingService"), binder);
        return service;
    }

    private XiaomiBillingClient connect(XiaomiBillingClient client) {
        // The purchases listener is set before connecting, so no update sent during or after setup
        // is missed.
        client.setPurchasesUpdatedListener((result, list) -> {
            updates.add(result);
            purchases.add(list);
        });
        client.startConnection(setups::add);
        // The bind and the setup callback arrive as main-looper messages, so without this idle the
        // `setups` list would still be empty.
        idle();
        return client;
    }

    private static void idle() {
        // This runs only tasks that are due now; work posted with a delay needs `idleFor`, as the
        // web cashier test uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startConnectionBindsTheStoreServiceAndReadsThePluginVersion() throws Exception {
        // This test uses the shared instance from `getInstance`, while the other tests construct
        // their own client.
        XiaomiBillingClient client = XiaomiBillingClient.getInstance();
        client.setContext(app);
        StoreBillingService service = serve(client, 125, false);
        connect(client);

        assertEquals(1, setups.size());
        assertEquals(0, setups.get(0).getResponseCode());
        assertEquals("native", StateHolder.instance.connectMode);
        assertEquals("com.xiaomi.discover", StateHolder.instance.servicePackage);
        assertTrue(client.isReady());
        assertEquals(125, client.pluginVersion);
        // The first message the service receives after connecting has the key "cashier_process"
        // and a JSON body with code 30 and a non-empty uuid.
        assertEquals("cashier_process", service.sent.get(0)[0]);
        JSONObject sent = new JSONObject(service.sent.get(0)[1]);
        assertEquals(30, sent.getInt("code"));
        assertFalse(sent.getString("uuid").isEmpty());

        // Calling it again while connected still reports to the new setup listener, with a debug
        // message instead of a rebind.
        client.startConnection(setups::add);
        idle();
        assertEquals(2, setups.size());
        assertEquals("Service connection is valid. No need to reConnect", setups.get(1).getDebugMessage());
    }

    @Test
    public void withNoServiceTheWebCashierTakesOver() {
        XiaomiBillingClient client = new XiaomiBillingClient();
        client.setContext(app);
        // With this action marked unbindable, `bindService` fails and the client switches to the
        // web cashier. Asserting "h5" before idling shows the mode is set synchronously.
        shadowOf(app).declareActionUnbindable("com.xiaomi.global.payment.BIND_SERVICE");
        client.startConnection(setups::add);
        assertEquals("h5", StateHolder.instance.connectMode);
        idle();
        // `CashierWebView.loadUrl` logs every URL it is given, so this log line proves the cashier
        // page was loaded with `BillingConstants.h5Url`.
        assertTrue(ShadowLog.getLogsForTag("CashierWebView").stream().anyMatch(l -> l.msg.equals("loadUrl " + BillingConstants.h5Url)));
        // One idle is not enough: the web path reports setup only after a delay.
        assertTrue(setups.isEmpty());
        assertFalse(client.isReady());

        // Advancing the clock by 300 ms runs the delayed setup report, which then answers 0 and
        // marks the client ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, setups.size());
        assertEquals(0, setups.get(0).getResponseCode());
        assertTrue(client.isReady());
        assertFalse(client.isSubscriptionSupported());
    }

    @Test
    public void subscriptionsFollowPluginVersionRegionListAndRegion() {
        XiaomiBillingClient client = new XiaomiBillingClient();
        client.setContext(app);
        // The region list holds both "id" and "IN", and the later checks match "in" and the locale
        // country "ID". This shows the comparison ignores case.
        serve(client, 121, true).subscriptionRegions = "[\"id\",\"IN\"]";
        connect(client);
        assertEquals(121, client.pluginVersion);

        ShadowSystemProperties.override("ro.miui.region", "in");
        assertTrue(client.isSubscriptionSupported());
        assertFalse(client.isFeatureSupported("subs"));
        ShadowSystemProperties.override("ro.miui.region", "FR");
        assertFalse(client.isSubscriptionSupported());
        assertTrue(client.isFeatureSupported("subs"));
        assertTrue(client.isFeatureSupported("all"));
        assertFalse(client.isFeatureSupported("inapp"));

        // With no region property, the locale's country counts.
        ShadowSystemProperties.override("ro.miui.region", "");
        // The JVM default locale is saved and restored in `finally` because it is process-wide and
        // would leak into later tests.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("en", "ID"));
            assertTrue(client.isSubscriptionSupported());
            // Same region, lower plugin version: 121 passes and 120 fails, so subscriptions need a
            // version above 120.
            client.pluginVersion = 120;
            assertFalse(client.isSubscriptionSupported());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void purchaseBroadcastReachesTheListenerOnce() {
        XiaomiBillingClient client = new XiaomiBillingClient();
        client.setContext(app);
        connect(client);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // This must be the action the client's receiver listens for, or no broadcast reaches it.
        String action = "com.xiaomi.launch.billing.local.broad.action";
        Intent paid = new Intent(action).putExtra("code", 0)
                .putExtra("purchases", new String[]{"{\"orderId\":\"o1\",\"productId\":\"gem\",\"purchaseToken\":\"t1\"}"});

        // Sending the same broadcast twice yields only one update, so the receiver stops after its
        // first delivery. The test therefore registers it again before each later broadcast.
        client.registerReceiver();
        broadcasts.sendBroadcastSync(paid);
        broadcasts.sendBroadcastSync(paid);
        assertEquals(1, updates.size());
        assertEquals(0, updates.get(0).getResponseCode());
        assertEquals("t1", purchases.get(0).get(0).getPurchaseToken());
        assertEquals("gem", purchases.get(0).get(0).getProductId());

        client.registerReceiver();
        // A purchases array holding only an empty string still answers 0, but with an empty list.
        broadcasts.sendBroadcastSync(new Intent(action).putExtra("code", 0).putExtra("purchases", new String[]{""}));
        client.registerReceiver();
        // A non-zero code is passed through with the "message" extra as the debug message.
        broadcasts.sendBroadcastSync(new Intent(action).putExtra("code", 1).putExtra("message", "cancelled"));
        client.registerReceiver();
        // An intent with no extras at all becomes response code 9 with an empty list.
        broadcasts.sendBroadcastSync(new Intent(action));
        assertEquals(4, updates.size());
        assertEquals(0, updates.get(1).getResponseCode());
        assertEquals(1, updates.get(2).getResponseCode());
        assertEquals("cancelled", updates.get(2).getDebugMessage());
        assertEquals(9, updates.get(3).getResponseCode());
        for (int i = 1; i < 4; i++) {
            assertTrue(purchases.get(i).isEmpty());
        }

        // The dialog's result is posted, so it appears only after idling, as update index 4 with
        // code 10 and no purchases.
        client.showPaymentDialog();
        idle();
        assertEquals(10, updates.get(4).getResponseCode());
        assertTrue(purchases.get(4).isEmpty());
    }

    @Test
    public void binderDeathClearsTheManagerAndBindsAgain() {
        XiaomiBillingClient client = new XiaomiBillingClient();
        client.setContext(app);
        serve(client, 121, false);
        connect(client);

        // Calling `binderDied` directly stands in for the service process dying. The manager is
        // cleared at once, while the rebind is posted, hence the idle before checking for a second
        // setup.
        client.deathRecipient.binderDied();
        assertNull(client.billingManager);
        assertFalse(client.isReady());
        idle();
        assertEquals(2, setups.size());
        assertNotNull(client.billingManager);
        assertTrue(client.isReady());
    }

    @Test
    public void floatViewIsEnabledOnceAndShownFromPluginVersion113() {
        XiaomiBillingClient client = new XiaomiBillingClient();
        // Both activities are created but not yet resumed, so any view the client adds has to
        // follow their lifecycle.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        ViewGroup firstContent = first.get().findViewById(android.R.id.content);
        ViewGroup secondContent = second.get().findViewById(android.R.id.content);
        client.setContext(first.get());
        first.start().resume();
        assertEquals(0, firstContent.getChildCount());
        // At plugin version 112 `updateFloatView` adds nothing, even with the activity resumed.
        client.pluginVersion = 112;
        client.updateFloatView();
        assertEquals(0, firstContent.getChildCount());

        serve(client, 113, false);
        // Once connected at version 113, one call to `updateFloatView` attaches exactly one view
        // to the content frame.
        connect(client).updateFloatView();
        assertEquals(1, firstContent.getChildCount());
        // Pausing the activity removes the view again.
        first.pause();
        assertEquals(0, firstContent.getChildCount());

        // Switching context and resuming the second activity, with no further `updateFloatView`
        // call, attaches nothing there.
        client.setContext(second.get());
        second.start().resume();
        assertEquals(0, secondContent.getChildCount());
    }
}
