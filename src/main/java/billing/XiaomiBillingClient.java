/*
 * Keeps one process-wide client that binds to a store app's billing service, loads a web cashier
 * page when binding fails, and passes results to the host app's listeners. Callers set a context
 * first and then call startConnection. bindService picks its target package through
 * createBindIntent, and the ServiceConnection stores the binder, reads the plugin version and
 * reports that setup succeeded. A death recipient clears the binder and rebinds, and a local
 * broadcast receiver turns purchase results into onPurchasesUpdated calls. The connection state,
 * the fallback flag and the plugin version are shared fields that gate isReady, subscription
 * support and the floating view.
 */
package billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.billingclient.IBillingManager;
import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

import config.BillingConstants;
import floatview.FloatViewManager;
import state.StateHolder;
import util.CommonUtils;
import util.ProcessCode;
import util.SystemProps;
import web.CashierWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class XiaomiBillingClient {

    public Context context;
    public final String tag = "l";

    /**
     * Initialization-on-demand holder: the JVM initializes SingletonHolder, and so builds the
     * client, only on the first getInstance call, and class initialization runs once even when
     * callers race.
     */
    public static final class SingletonHolder {
        public static final XiaomiBillingClient instance = new XiaomiBillingClient();
    }

    public static XiaomiBillingClient getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Must run before startConnection, registerReceiver or sendData, because they all use
     * this.context. Only the application context is stored in the singleton, but when the argument
     * itself is an Activity it still turns on the floating view. If the package lookup fails, the
     * error is only logged, so versionCode stays 0 and versionName stays null.
     */
    public final void setContext(Context context) {
        this.context = context.getApplicationContext();
        StateHolder.instance.packageName = this.context.getPackageName();
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            if (packageInfo != null) {
                this.versionCode = packageInfo.versionCode;
                this.versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(this.tag, "getDeveloperAppVersion exception :" + e.getMessage());
        }
        Log.d(this.tag, "setContext");
        if (context instanceof Activity) {
            enableFloatView((Activity) context);
        }
    }

    /**
     * The listener is stored before anything else because the ServiceConnection and the fallback
     * path read stateListener later. If the client is already ready, code 0 is posted to the main
     * thread and no rebind happens. Otherwise connectMode is cleared, and bindService then sets it
     * to "native" or "h5".
     */
    public final void startConnection(BillingClientStateListener listener) {
        Log.d(this.tag, "startConnection");
        this.stateListener = listener;
        if (isReady()) {
            this.mainHandler.post(() -> listener.onBillingSetupFinished(buildResult(0, "Service connection is valid. No need to reConnect")));
            return;
        }
        StateHolder.instance.connectMode = "";
        bindService();
    }

    public final void setPurchasesUpdatedListener(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Returns true when a subscription type is requested but subscriptions are unavailable. */
    public final boolean isFeatureSupported(String feature) {
        // Only "subs" and "all" count as subscription requests, so any other feature string
        // returns false without checking support. For example, "subs" on a device where
        // isSubscriptionSupported is false returns true.
        boolean subsRequested = TextUtils.equals("subs", feature) || TextUtils.equals("all", feature);
        return subsRequested && !isSubscriptionSupported();
    }

    /**
     * Requires a live native binding (not the fallback), a plugin version of at least 121 and a
     * non-null region list. The region comes from the ro.miui.region system property, or from the
     * default locale's country when that property is empty. It is uppercased before matching, so a
     * locale country of "de" is looked up as "DE".
     */
    public final boolean isSubscriptionSupported() {
        Log.d(this.tag, "supportSubscription");
        if (isReady() && !fallback && pluginVersion >= 121 && supportedRegions != null) {
            String region = SystemProps.get("ro.miui.region");
            if (TextUtils.isEmpty(region)) {
                region = Locale.getDefault().getCountry();
            }
            region = region.toUpperCase();
            Log.d(this.tag, "supportSubscription：current device region " + region);
            return supportedRegions.contains(region);
        }
        return false;
    }

    /**
     * Sends a process status under the key "cashier_process". This class sends 30 after the
     * service connects and 31 when a purchase broadcast arrives.
     */
    public final void notifyCashierProcess(int status) {
        sendData("cashier_process", ProcessCode.toJson(status));
    }

    // 2 means the billing service is connected, 0 means disconnected
    public volatile int connectionState;
    public BillingClientStateListener stateListener;
    public IBillingManager billingManager;
    public int versionCode;
    public String versionName;
    public boolean fallback;
    public int pluginVersion;
    public List<String> supportedRegions;
    public PurchasesUpdatedListener purchasesUpdatedListener;
    public boolean floatViewEnabled;
    /**
     * One builder is reused by buildResult. Each call sets both the code and the message before
     * build, so nothing carries over from the previous result.
     */
    public final BillingResult.Builder resultBuilder;
    public long lastBindTime;
    /**
     * Set by enableFloatView. updateFloatView and isFloatViewUnsupported only test that the
     * reference exists, not whether its activity is still alive.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Bound to the main looper, so every listener callback posted through it runs on the UI
     * thread.
     */
    public final Handler mainHandler;

    public final BillingResult getUnavailableResult() {
        return buildResult(-1, "Service is unavailable, connect to service first");
    }

    /**
     * Posts the acknowledge result to the main thread, so callers on any thread deliver it on the
     * UI thread; the other post helpers below work the same way.
     */
    public static void postAcknowledge(XiaomiBillingClient client, AcknowledgePurchaseResponseListener listener, BillingResult billingResult) {
        client.mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    /**
     * && binds tighter than ||, so fallback alone makes the client ready. Without fallback,
     * CommonUtils.isEmpty must report false for the manager and the builder, and connectionState
     * must equal 2.
     */
    public final boolean isReady() {
        return fallback || !CommonUtils.isEmpty(this.billingManager, this.resultBuilder) && this.connectionState == 2;
    }

    /**
     * The receiver object is created once and registered for the local purchase action.
     * PurchaseReceiver unregisters itself on its first onReceive, so this must be called again
     * before each purchase whose result should be delivered.
     */
    public final void registerReceiver() {
        if (receiver == null) {
            receiver = new PurchaseReceiver();
        }
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, new IntentFilter("com.xiaomi.launch.billing.local.broad.action"));
    }

    /**
     * The float view needs plugin version 113 or higher and an activity already passed to
     * enableFloatView; updateFloatView applies the same test.
     */
    public static boolean isFloatViewUnsupported(XiaomiBillingClient client) {
        return client.pluginVersion < 113 || client.activityRef == null;
    }

    public final void updateFloatView() {
        if (this.pluginVersion < 113 || this.activityRef == null) {
            return;
        }
        FloatViewManager.Holder.instance.refresh();
    }

    /**
     * Reports code 10 with an empty purchase list on the main thread; nothing happens when no
     * purchases listener is set.
     */
    public final void showPaymentDialog() {
        Log.d(this.tag, "showPaymentDialog = ");
        if (this.purchasesUpdatedListener != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    XiaomiBillingClient.this.purchasesUpdatedListener.onPurchasesUpdated(XiaomiBillingClient.this.buildResult(10, "show payment dialog"), Collections.emptyList());
                }
            });
        }
    }

    /**
     * A true result from bindService only means the request was accepted; the binder arrives later
     * in onServiceConnected. A false result or any exception switches to the web fallback.
     */
    public final void bindService() {
        try {
            Intent intent = createBindIntent();
            boolean result = this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            if (result) {
                Log.d(this.tag, "bind service success");
                StateHolder.instance.connectMode = "native";
                return;
            }
            Log.d(this.tag, "bind service fail");
            fallbackToH5();
        } catch (Exception exception) {
            Log.d(this.tag, "bind service exception = " + exception.getMessage());
            fallbackToH5();
        }
    }

    private void loadCashierPage() {
        new CashierWebView(this.context).loadUrl(BillingConstants.h5Url);
    }

    /**
     * Both runnables go to the same main-thread handler, so the cashier page starts loading before
     * the delayed step. For those 300 ms, isReady stays false unless the native service already
     * connected.
     */
    public final void fallbackToH5() {
        StateHolder.instance.connectMode = "h5";
        this.mainHandler.post(this::loadCashierPage);
        this.mainHandler.postDelayed(this::notifyFallbackReady, 300L);
    }

    private void notifyFallbackReady() {
        this.fallback = true;
        BillingClientStateListener listener = this.stateListener;
        if (listener != null) {
            listener.onBillingSetupFinished(buildResult(0, "service bind success"));
        }
    }

    /**
     * Builds an implicit bind intent for the billing action, limited to one package so the system
     * resolves it to that app. The chosen package is also stored in StateHolder.servicePackage.
     */
    public final Intent createBindIntent() {
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.global.payment.BIND_SERVICE");
        Context appContext = this.context;
        // GetApps is used only when it is installed and not disabled
        boolean getAppsEnabled = true;
        if (appContext != null && !CommonUtils.isEmpty(new String[]{"com.xiaomi.mipicks"})) {
            try {
                int enableState = appContext.getPackageManager().getApplicationEnabledSetting("com.xiaomi.mipicks");
                Log.d("a", "enableState = " + enableState);
                // Any disabled state means binding to com.xiaomi.discover.
                if (enableState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED && enableState != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    getAppsEnabled = false;
                }
            } catch (IllegalArgumentException e) {
                Log.d("a", "enableState.exception = " + e.getMessage());
                getAppsEnabled = false;
            }
        } else {
            Log.d("a", "checkApplicationEnabled params is empty");
            getAppsEnabled = false;
        }
        // If the enabled setting was ENABLED or DEFAULT, getAppsEnabled is still true here. Any
        // other state, or the IllegalArgumentException thrown for a package that is not installed,
        // selects the discover package.
        if (getAppsEnabled) {
            Log.d(this.tag, "bind get apps");
            intent.setPackage("com.xiaomi.mipicks");
            StateHolder.instance.servicePackage = "com.xiaomi.mipicks";
        } else {
            Log.d(this.tag, "bind discover");
            intent.setPackage("com.xiaomi.discover");
            StateHolder.instance.servicePackage = "com.xiaomi.discover";
        }
        return intent;
    }

    /**
     * Created in the constructor; this one instance is the connection passed to bindService.
     */
    public final ServiceConnection serviceConnection;

    public static void postSkuDetails(XiaomiBillingClient client, SkuDetailsResponseListener listener, BillingResult billingResult, List detailsList) {
        client.mainHandler.post(() -> listener.onSkuDetailsResponse(billingResult, detailsList));
    }

    public static void postPurchases(XiaomiBillingClient client, PurchasesResponseListener listener, BillingResult billingResult, List purchaseList) {
        client.mainHandler.post(() -> listener.onQueryPurchasesResponse(billingResult, purchaseList));
    }

    public static void postConsume(XiaomiBillingClient client, ConsumeResponseListener listener, BillingResult billingResult, String token) {
        client.mainHandler.post(() -> listener.onConsumeResponse(billingResult, token));
    }

    public final IBinder.DeathRecipient deathRecipient;

    public final BillingResult buildResult(int code, String message) {
        return resultBuilder.setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * Created lazily by registerReceiver and kept for later unregistering.
     */
    public PurchaseReceiver receiver;

    /**
     * Runs at most once per client: floatViewEnabled is set before the null check, so later calls
     * return early even if the first activity was already gone. The lifecycle callbacks are
     * registered on the Application, so they outlive the given activity.
     */
    public final void enableFloatView(final Activity activity) {
        Log.d(this.tag, "enableFloatView");
        if (floatViewEnabled) {
            return;
        }
        floatViewEnabled = true;
        activityRef = new WeakReference<>(activity);
        final Activity foregroundActivity = activityRef.get();
        if (foregroundActivity == null) {
            return;
        }
        foregroundActivity.getApplication().registerActivityLifecycleCallbacks(new ActivityWatcher(this, foregroundActivity));
    }

    /**
     * Handles one purchase result broadcast. It reports status 31, unregisters itself, then builds
     * a result from the "code" extra (9 when missing) and the "message" extra. At most one
     * purchase is passed on, and only when the code is 0; for any other code the listener gets an
     * empty list.
     */
    public final class PurchaseReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context receiverContext, Intent intent) {
            XiaomiBillingClient.this.notifyCashierProcess(31);
            Log.d(XiaomiBillingClient.this.tag, "onReceive = ");
            if (XiaomiBillingClient.this.receiver != null) {
                LocalBroadcastManager.getInstance(XiaomiBillingClient.this.context).unregisterReceiver(XiaomiBillingClient.this.receiver);
            }
            if (XiaomiBillingClient.this.purchasesUpdatedListener != null && intent != null) {
                List<Purchase> list = new ArrayList<>();
                int responseCode = intent.getIntExtra("code", 9);
                if (responseCode == 0) {
                    String[] purchaseJsons = intent.getStringArrayExtra("purchases");
                    // Only the first JSON string of the "purchases" array is read; further entries
                    // are ignored.
                    String json = purchaseJsons[0];
                    if (!PurchaseParser.isEmpty(json)) {
                        Purchase purchase = PurchaseParser.parse(json);
                        list.add(purchase);
                    }
                }
                BillingResult billingResult = XiaomiBillingClient.this.buildResult(responseCode, intent.getStringExtra("message"));
                // Called directly rather than through mainHandler.
                XiaomiBillingClient.this.purchasesUpdatedListener.onPurchasesUpdated(billingResult, list);
                Log.d(XiaomiBillingClient.this.tag, "callback finish ===== ");
            }
        }
    }

    /**
     * synchronized so that concurrent callers do not interleave adding the uuid and sending. The
     * uuid is written into the caller's own JSONObject. Every exception is swallowed, including a
     * null billingManager before connection, so data sent before onServiceConnected is dropped
     * without notice.
     */
    public final synchronized void sendData(String key, JSONObject payload) {
        try {
            payload.put("uuid", SystemProps.getUuid(this.context));
            this.billingManager.sendData(key, payload.toString());
        } catch (Exception e) {
            // Send failures are ignored
        }
    }

    public XiaomiBillingClient() {
        this.lastBindTime = 0;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // On service death the link is removed, the manager cleared and the state set to 0, then
        // bindService runs again at once. When the rebind completes, stateListener receives
        // onBillingSetupFinished again.
        this.deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public final void binderDied() {
                Log.d(XiaomiBillingClient.this.tag, "DeathRecipient.binderDied");
                IInterface manager = XiaomiBillingClient.this.billingManager;
                if (manager != null) {
                    manager.asBinder().unlinkToDeath(XiaomiBillingClient.this.deathRecipient, 0);
                }
                StateHolder.instance.connectMode = "";
                XiaomiBillingClient.this.billingManager = null;
                XiaomiBillingClient.this.connectionState = 0;
                XiaomiBillingClient.this.bindService();
            }
        };
        this.serviceConnection = new ServiceConnection() {

            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(XiaomiBillingClient.this.tag, "onServiceConnected");
                IBillingManager manager;
                if (service == null) {
                    manager = null;
                } else {
                    // An in-process service returns its local IBillingManager object. Otherwise a
                    // Stub.Proxy wraps the binder so that calls go over IPC.
                    IInterface localInterface = service.queryLocalInterface("com.xiaomi.billingclient.IBillingManager");
                    manager = localInterface instanceof IBillingManager ? (IBillingManager) localInterface
                            : new IBillingManager.Stub.Proxy(service);
                }
                XiaomiBillingClient.this.billingManager = manager;
                // The state is set to 2 before the version read, so isReady becomes true even if
                // the calls below fail.
                XiaomiBillingClient.this.connectionState = 2;
                Log.d(XiaomiBillingClient.this.tag, "notifyDispatchMode");
                try {
                    // Clearing fallback lets a native connection that arrives after the web
                    // fallback take over for isReady and the subscription check. If
                    // pluginVersion() throws, the previous pluginVersion value is kept.
                    XiaomiBillingClient.this.fallback = false;
                    service.linkToDeath(XiaomiBillingClient.this.deathRecipient, 0);
                    XiaomiBillingClient.this.pluginVersion = XiaomiBillingClient.this.billingManager.pluginVersion();
                    Log.d(XiaomiBillingClient.this.tag, "pluginVersion = " + XiaomiBillingClient.this.pluginVersion);
                } catch (Exception exception) {
                    Log.d(XiaomiBillingClient.this.tag, "notifyDispatchMode fail = " + exception.getMessage());
                }
                // A failure to register the net-data callback is only logged; setup is still
                // reported as successful.
                NetDataCallback callback = new NetDataCallback(XiaomiBillingClient.this);
                try {
                    XiaomiBillingClient.this.billingManager.netData(BillingConstants.netDataKey, callback);
                } catch (Exception exception) {
                    Log.d(XiaomiBillingClient.this.tag, "sendNetData fail = " + exception.getMessage());
                }
                final BillingClientStateListener listener = XiaomiBillingClient.this.stateListener;
                if (listener != null) {
                    // Called directly, not through mainHandler; ServiceConnection callbacks run on
                    // the main thread.
                    listener.onBillingSetupFinished(XiaomiBillingClient.this.buildResult(0, "service bind success"));
                }
                XiaomiBillingClient.this.notifyCashierProcess(30);
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // Only clears the binder and the state, with no rebind here. The BIND_AUTO_CREATE
                // binding stays in place, and the platform calls onServiceConnected again if the
                // service restarts.
                Log.d(XiaomiBillingClient.this.tag, "onServiceDisconnected");
                XiaomiBillingClient.this.billingManager = null;
                XiaomiBillingClient.this.connectionState = 0;
            }
        };
        this.resultBuilder = BillingResult.newBuilder();
    }

}
