/*
 * Connects a game to the AppCoins in-app billing client. At init, configuration supplies the
 * server URLs and a product map that turns a game product id into a store SKU. Before each
 * purchase a server order is created, and each purchase the billing client returns is posted to a
 * notify URL and then consumed. Control runs init, createLtOrder, platformPay,
 * PurchasesUpdatedListenerExtImp.onPurchasesUpdated, QueryFunc.consumeAsync and
 * ConsumeResponseListenerExtImp.onConsumeResponse, reporting through DefaultCallback codes: 10/11
 * for init and order, 20/21 for pay and consume. Static URLs and the static product map are shared
 * with the nested static listeners, and mLtOrderId becomes the next flow's developer payload.
 */
package com.norvofen.union.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.BillingFlowParams;
import com.appcoins.sdk.billing.Purchase;
import com.appcoins.sdk.billing.PurchasesUpdatedListener;
import com.appcoins.sdk.billing.ResponseCode;
import com.appcoins.sdk.billing.SkuDetails;
import com.appcoins.sdk.billing.helpers.CatapultBillingAppCoinsFactory;
import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;
import com.appcoins.sdk.billing.listeners.SkuDetailsResponseListener;
import com.appcoins.sdk.billing.types.SkuType;
import com.fxlib.util.FJHttp;
import com.norvofen.idtool.cipher.Device;
import com.norvofen.union.NorvoFenUtils;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SystemUtil;
import com.norvofen.union.util.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adapter for this billing platform; login, account switching and broadcast hooks are empty, so
 * only init, order creation, pay, purchase restore and consume do work.
 */
public class NorvofenAptoide extends NorvofenAdapter {

    /**
     * Set only by platformPay, so purchases restored right after init are consumed with a null
     * callback and report nothing to the game.
     */
    private DefaultCallback mPayCallback;
    /**
     * Server endpoints are static so the nested static listener classes can read them; they stay
     * empty until init or setTest fills them.
     */
    public static String NORVOFEN_PRODUCTLIST_URL = "";
    public static String NORVOFEN_ORDER_URL = "";
    public static String NORVOFEN_CALLBACK_URL = "";
    public static String NORVOFEN_QUERY_RESERVE_URL = "";
    private AppCoinsBillingStateListener appCoinsBillingStateListener;
    private AppcoinsBillingClient mAppcoinsBillingClient;
    /**
     * Passed to the billing client factory when the client is built, so it must be loaded before
     * runOnUi starts the connection.
     */
    private String publicKey = "";
    /**
     * Raw product list JSON; init loads it from config and then replaces it with the server
     * response unless debugPay is on.
     */
    private String productListData = "";
    final static private int RC_REQUEST = 10001;
    /**
     * When true, init skips the product list request, platformPay uses the product id itself as
     * the SKU, and createLtOrder parses debugOrder instead of calling the order server.
     */
    private boolean debugPay = false;
    private String debugOrder = "";
    /**
     * Only logged by platformPay; the real readiness gate there is the client's isReady check.
     */
    private boolean isAptoideInitSuccess = false;
    /**
     * Order id from the last successful createLtOrder; platformPay sends it as the developer
     * payload, linking the store purchase to the server order.
     */
    private String mLtOrderId = "";
    /**
     * Maps keys of the form "id_<productId>" to store SKUs; parseProductList adds or overwrites
     * entries and only setTest clears the map.
     */
    public static HashMap<String, String> mProductList = new HashMap<String, String>();
    /**
     * One instance is registered with the billing client when it is built; platformPay
     * reconfigures it before every flow, so its fields always reflect the most recent pay call.
     */
    private PurchasesUpdatedListenerExtImp purchasesUpdatedListenerExtImp = new PurchasesUpdatedListenerExtImp();

    /**
     * Test switch: turns logging on, replaces all four endpoints, refetches the product list on
     * the calling thread and shows a toast.
     */
    @Override
    public void setTest(String product_list_url, String order_url, String notify_url, String reserve_url) {
        Tools.ShowLog = true;
        NORVOFEN_PRODUCTLIST_URL = product_list_url;
        NORVOFEN_ORDER_URL = order_url;
        NORVOFEN_CALLBACK_URL = notify_url;
        NORVOFEN_QUERY_RESERVE_URL = reserve_url;
        Tools.showText("setTest: NORVOFEN_PRODUCTLIST_URL: " + NORVOFEN_PRODUCTLIST_URL + "\n" +
                "NORVOFEN_ORDER_URL: " + NORVOFEN_ORDER_URL + "\n" +
                "NORVOFEN_CALLBACK_URL: " + NORVOFEN_CALLBACK_URL + "\n" +
                "NORVOFEN_QUERY_RESERVE_URL: " + NORVOFEN_QUERY_RESERVE_URL);
        try {
            // Clearing first keeps SKUs from the old endpoint out; if the request or parse throws,
            // the map is left empty or partly filled and only a log line reports it.
            mProductList.clear();
            getProductList();
            parseProductList();
        } catch (Exception e) {
            e.printStackTrace();
            Tools.showText("getProductList Failed " + e.getMessage());
        }
        // Toasts must be shown on the UI thread, and this method may be called from elsewhere.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Enable Test Model!!!!!!!!!", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void extension(String tag, String data, DefaultCallback callBack) {
        super.extension(tag, data, callBack);
    }

    /**
     * Prefixes a relative path with the external storage root when storage is mounted, e.g.
     * "logs/a.txt" becomes "<root>/logs/a.txt"; a path already under the root, or any path while
     * storage is unmounted, is returned unchanged.
     */
    private static String getExternalStoragePath(String path) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return path;
        }
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        if (!path.startsWith(sdPath)) {
            path = sdPath + File.separator + path;
        }
        return path;
    }


    /**
     * Returns at once; config loading, the product list request and the billing connection run on
     * a worker thread, and the outcome is delivered later through callBackBase.
     */
    @Override
    public void init(DefaultCallback callBackBase) {
        // The error URL is set before anything else so later PostErrorMsgToServer calls in this
        // flow have a destination.
        String post_error_url = PropertyUtil.getConfig(getAppContext(), "error_post_url", "");
        NorvoFenUtils.setErrorPostUrl(post_error_url);
        Tools.showText("error_post_url=" + post_error_url);
        Tools.showText("aptoide init start");
        // A worker thread is needed because getProductList makes a blocking HTTP request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String errorStr = "";
                Tools.ShowLog = isDebug();
                try {
                    NORVOFEN_PRODUCTLIST_URL = PropertyUtil.getConfig(getAppContext(), "product_list_url", "");
                    NORVOFEN_ORDER_URL = PropertyUtil.getConfig(getAppContext(), "order_url", "");
                    NORVOFEN_CALLBACK_URL = PropertyUtil.getConfig(getAppContext(), "notify_url", "");
                    NORVOFEN_QUERY_RESERVE_URL = PropertyUtil.getConfig(getAppContext(), "query_reserve_url", "");
                    productListData = PropertyUtil.getConfig(getAppContext(), "product_list_data", "");
                    // Only the text "true", in any letter case, enables debug pay; a missing key
                    // yields "" and leaves it off.
                    debugPay = PropertyUtil.getConfig(getAppContext(), "debug_pay", "").equalsIgnoreCase("true");
                    debugOrder = PropertyUtil.getConfig(getAppContext(), "debug_order", "");
                    publicKey = PropertyUtil.getConfig(getAppContext(), "google_publickey", "");
                    // In debug mode productListData keeps the product_list_data config value, so
                    // parseProductList below reads the local list instead of a server response.
                    if (!debugPay) {
                        getProductList();
                    }
                    Tools.showText("publickey=" + publicKey);
                    Tools.showText("NORVOFEN_PRODUCTLIST_URL=" + NORVOFEN_PRODUCTLIST_URL);
                    Tools.showText("NORVOFEN_ORDER_URL=" + NORVOFEN_ORDER_URL);
                    Tools.showText("NORVOFEN_CALLBACK_URL=" + NORVOFEN_CALLBACK_URL);
                    Tools.showText("NORVOFEN_QUERY_RESERVE_URL=" + NORVOFEN_QUERY_RESERVE_URL);
                    Tools.showText("debugPay=" + debugPay);
                    Tools.showText("debugOrder=" + debugOrder);
                    Tools.showText("productListData=" + productListData);
                    // The billing connection starts before the product list is parsed, so billing
                    // setup reports through the same callback independently of the parse result
                    // below.
                    runOnUi(callBackBase);
                    // Succeeds only when status is 1 and the map holds at least one entry;
                    // {"status":1,"product_list":{}} on a first init falls through to the 11 "Init
                    // Failed" report and an error post.
                    if (parseProductList() && !mProductList.isEmpty()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorStr = e.toString();
                }
                callBackBase.onCallback(11, "Init Failed", null);
                Tools.showText("init exception:" + errorStr);
                NorvoFenUtils.PostErrorMsgToServer("get productList failed \r\n " + errorStr);
            }

            // Builds and connects the billing client on the UI thread; setup results arrive in the
            // listener defined here.
            private void runOnUi(final DefaultCallback resultCallback) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppCoinsBillingStateListener appCoinsBillingStateListener = new AppCoinsBillingStateListener() {
                            @Override
                            public void onBillingSetupFinished(int responseCode) {
                                // On OK, owned purchases are queried in the background, first
                                // inapp then subs, so unconsumed purchases from earlier sessions
                                // are notified and consumed before the game is told init
                                // succeeded.
                                if (responseCode == ResponseCode.OK.getValue()) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // queryPurchases calls the client's synchronous
                                                // query, which is why it runs on its own thread
                                                // rather than in this callback.
                                                queryPurchases(SkuType.inapp.toString());
                                                queryPurchases(SkuType.subs.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                    isAptoideInitSuccess = true;
                                    resultCallback.onCallback(10, "Init Success", null);
                                    Tools.showText("aptoide init end");
                                } else {
                                    NorvoFenUtils.PostErrorMsgToServer("Init Failed: " + responseCode);
                                    resultCallback.onCallback(11, "Init Failed", null);
                                    Tools.showText("aptoide init failed: " + responseCode);
                                }
                            }

                            @Override
                            public void onBillingServiceDisconnected() {
                                NorvoFenUtils.PostErrorMsgToServer("onAptoideServiceDisconnected");
                                resultCallback.onCallback(11,
                                        "onAptoideServiceDisconnected", null);
                                Tools.showText("result: onAptoideServiceDisconnected");
                            }
                        };
                        // 获取aptoide对游戏进行计费操作的client
                        mAppcoinsBillingClient = CatapultBillingAppCoinsFactory.BuildAppcoinsBilling(getActivity(), publicKey, purchasesUpdatedListenerExtImp);
                        // The client was just built with publicKey and the shared purchase
                        // listener; its setup result arrives in onBillingSetupFinished above.
                        mAppcoinsBillingClient.startConnection(appCoinsBillingStateListener);
                    }
                });
            }
        }).start();
    }

    public void receivedBroadcast() {
    }

    private void startConnection() {
    }

    /**
     * Blocking POST of platType, force=1 and the package name, e.g.
     * "platType=aptoide_android&force=1&appId=com.example.game"; it stores the raw response
     * without parsing it.
     */
    private void getProductList() throws Exception {
        String params = "platType=aptoide_android&force=1";
        params += "&appId=" + getAppContext().getPackageName();
        productListData = FJHttp.request(NORVOFEN_PRODUCTLIST_URL, params, "post");
        Tools.showText("请求商品列表信息 ->> " + NORVOFEN_PRODUCTLIST_URL + "?" + params);
        Tools.showText("get data: " + productListData);
    }

    /**
     * Expects {"status":1,"product_list":{...}} and copies each entry as a string into
     * mProductList; a missing status or non-JSON text throws to the caller, any other status
     * returns false, and an empty product_list still returns true.
     */
    private boolean parseProductList() throws Exception {
        JSONObject json = new JSONObject(productListData);
        if (json.getInt("status") == 1) {
            JSONObject productListObj = json.getJSONObject("product_list");
            Iterator iterator = productListObj.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = productListObj.getString(key);
                mProductList.put(key, value);
            }
            Tools.showText("ProductList:" + mProductList);
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the client is connected and reports at least one owned purchase of this
     * type.
     */
    private void queryPurchases(String skuType) {
        if (mAppcoinsBillingClient == null || !mAppcoinsBillingClient.isReady()) {
            return;
        }
        List<Purchase> list = mAppcoinsBillingClient.queryPurchases(skuType).getPurchases();
        if (list == null || list.isEmpty()) {
            return;
        }
        // A fresh listener with an empty reserve makes it look up each purchase's reserve from the
        // server using the developer payload.
        QueryPurchasesListenerImp queryPurchasesListener = new QueryPurchasesListenerImp();
        queryPurchasesListener.setBillClient(mAppcoinsBillingClient);
        queryPurchasesListener.setType(getActivity(), skuType, mPayCallback, "");
        // Feeds the owned purchases in as if an OK update had arrived, reusing the restore path's
        // notify-and-consume logic.
        queryPurchasesListener.onPurchasesUpdated(ResponseCode.OK.getValue(), list);
    }

    @Override
    public void switchAccount() {
    }

    @Override
    public void createLtOrder(DefaultCallback callBackBase) {
        try {
            Tools.showText("执行 -> createLtOrder");
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", getNorvofenInfo("LtJoyId"));
            params.put("appId", getNorvofenInfo("LtAppId"));
            params.put("packageName", getAppContext().getPackageName());
            params.put("instantid", getNorvofenInfo("LtInstantId"));
            params.put("reserve", getNorvofenInfo("LtReserve"));
            params.put("androidId", Tools.getAndroidId(getActivity()));
            params.put("lt_device_id", Device.getid(getActivity()));
            String game_deviceid = getNorvofenInfo("game_deviceid");
            // Sent only when the game supplied a device id; otherwise the key is absent from the
            // request.
            if (!TextUtils.isEmpty(game_deviceid)) {
                params.put("game_deviceid", game_deviceid);
            }
            // The uuid field is included only when READ_PHONE_STATE has been granted.
            if (SystemUtil.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                params.put("uuid", Device.getid(getAppContext()));
            }

            JSONObject obj = new JSONObject();
            obj.put("version", "1");
            // plat_data is sent as a JSON string, {"version":"1"}.
            params.put("plat_data", obj.toString());
            params.put("advertisingId", getNorvofenInfo("advertisingId"));
            params.put("osType", "android");
            params.put("gameMoney", getNorvofenInfo("MoneyAmount"));
            params.put("productId", getNorvofenInfo("ProductId"));
            params.put("chargeId", getNorvofenInfo("ChargeId"));
            params.put("plat_type", "aptoide_android");
            params.put("sandbox", "0");

            String orderResult = null;
            // Debug mode skips the network and parses the configured debug_order text as if the
            // server had returned it.
            if (debugPay) {
                orderResult = debugOrder;
            } else {
                Tools.showText("createLtOrder() ->> request:" + params.toString());
                Tools.showText("创建订单请求 ->> " + NORVOFEN_ORDER_URL + "?" + FJHttp.praseMap(params,
                        "UTF-8"));
                orderResult = FJHttp.request(NORVOFEN_ORDER_URL, params, "post");
                Tools.showText("createLtOrder() ->> rdata:" + orderResult);
            }

            JSONObject jsonObject = new JSONObject(orderResult);
            // A response without orderId throws and is reported as 11 "Create Order Failed" in the
            // catch below; an empty orderId reaches the "orderid=0" branch.
            mLtOrderId = jsonObject.getString("orderId");

            Tools.showText("ltUserId: " + getNorvofenInfo("LtJoyId"));
            Tools.showText("orderId: " + mLtOrderId);

            if ((mLtOrderId != null) && (mLtOrderId.length() > 0)) {
                callBackBase.onCallback(10, "Create Order " +
                        "Success", null);
            } else {
                callBackBase.onCallback(11, "Create Order " +
                        "Failed, orderid=0", null);
                NorvoFenUtils.PostErrorMsgToServer("Create Order Failed, orderid=0");
            }

        } catch (Exception e) {
            e.printStackTrace();
            callBackBase.onCallback(11, "Create Order " +
                    "Failed", null);
            NorvoFenUtils.PostErrorMsgToServer("Create Order Exception:" + e.getMessage());
        }
    }

    @Override
    public void platformLogin(DefaultCallback callBackBase) {
    }

    @Override
    public void ltuserLogin(DefaultCallback callBackBase) {
    }

    /**
     * Starts a purchase for the current ProductId; if the client is missing or not ready it only
     * logs and returns, without invoking callBackBase.
     */
    @Override
    public void platformPay(DefaultCallback callBackBase) {
        try {
            if (!isAptoideInitSuccess) {
                Tools.showText("Aptoide 计费未初始化成功，请检查google计费环境是否正常！");
            }

            if (mAppcoinsBillingClient == null || !mAppcoinsBillingClient.isReady()) {
                Tools.showText(" Billing service is not ready yet to make purchases.");
                return;
            }
            Tools.showText("Start Aptoide Pay");

            // Kept in a field because the launch-failure handler below reads it, and
            // queryPurchases later hands it to restored purchases.
            mPayCallback = callBackBase;

            String pid = getNorvofenInfo().get("ProductId");
            String skuId = "";

            if (debugPay) {
                skuId = pid;
            } else {
                // Looks up the SKU under "id_" plus the product id, e.g. product 1001 uses key
                // "id_1001"; an unknown id leaves skuId empty, which is only logged before the
                // flow is launched with it.
                String key = "id_" + pid;
                if (mProductList.containsKey(key)) {
                    skuId = mProductList.get(key);
                }
            }

            String reserve = getNorvofenInfo().get("LtReserve");
            String productType = getNorvofenInfo().get("ProductType");
            String extraStr = mLtOrderId;

            Tools.showText("extraStr:" + extraStr);
            Tools.showText("pid:" + pid);
            Tools.showText("skuId:" + skuId);
            Tools.showText("extraStr:" + extraStr);
            if (skuId.isEmpty()) {
                Tools.showText("error skuId is empty!!!!!!!!!!" + skuId);
            }
            Tools.showText("productType:" + productType);
            //  默认为一次性商品
            if (TextUtils.isEmpty(productType)) {
                productType = "0";
            }

            String itemType = SkuType.inapp.toString();

            if (productType.equals("0")) {
                itemType = SkuType.inapp.toString();
            } else {
                itemType = SkuType.subs.toString();
            }

            // The shared listener is reconfigured with this pay call's type, callback and reserve,
            // since the billing client delivers the result to it.
            purchasesUpdatedListenerExtImp.setType(getActivity(), itemType, mPayCallback,
                    reserve);
            purchasesUpdatedListenerExtImp.setBillClient(mAppcoinsBillingClient);

            // The server order id is passed as the developer payload, the value
            // QueryPurchasesListenerImp later uses to look up the reserve.
            BillingFlowParams flowParams = new BillingFlowParams(skuId, SkuType.inapp.toString(),
                    null, extraStr, "BDS");

            // launchBillingFlow runs on a background thread and its code is handled on the UI
            // thread; OK only means the flow started, and the purchase itself arrives in
            // purchasesUpdatedListenerExtImp.
            new Thread(() -> {
                int response = mAppcoinsBillingClient.launchBillingFlow(getActivity(), flowParams);
                getActivity().runOnUiThread(() -> {
                    if (response != ResponseCode.OK.getValue()) {
                        Tools.showText(" Error purchasing with response code: " + response);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("Response", String.valueOf(response));
                        map.put("Message", "");

                        Tools.showText("map=" + map);
                        NorvoFenUtils.PostErrorMsgToServer(map);

                        if (mPayCallback != null) {
                            // A failed launch is reported as 21 with the order's reserve so the
                            // game can match it to the order.
                            mPayCallback.onCallback(21, "Pay failed",
                                    reserve);
                        }
                    } else {
                        Tools.showText(" Purchase successful");
                    }
                });
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            NorvoFenUtils.PostErrorMsgToServer("Pay Exception:" + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ends the billing connection when the activity is destroyed; the client is not rebuilt unless
     * init runs again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAppcoinsBillingClient != null) {
            mAppcoinsBillingClient.endConnection();
        }
    }

    /**
     * Setters that let listeners be built first and given their activity, item type, game
     * callback, reserve and billing client before use.
     */
    public interface QueryBase {
        void setType(Activity activity, String type, DefaultCallback defaultCallback,
                     String reserve);

        void setBillClient(AppcoinsBillingClient appCoinsBillingClient);
    }

    /**
     * Shared consume step for the purchase listeners. It posts to the UI thread, wraps the
     * purchase and reserve in a new response listener and starts an async consume, reporting
     * exceptions to the error server.
     */
    public static class QueryFunc {
        public void consumeAsync(Activity activity,
                                 AppcoinsBillingClient appCoinsBillingClient,
                                 Purchase purchase, DefaultCallback defaultCallback,
                                 String reserve) {
            Tools.showText("Start Aptoide Consume");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String purchaseToken = purchase.getToken();
                        ConsumeResponseListenerExtImp listener = new ConsumeResponseListenerExtImp();
                        listener.setPurchase(purchase, reserve);
                        listener.setCallBack(defaultCallback);

                        appCoinsBillingClient.consumeAsync(purchaseToken, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        NorvoFenUtils.PostErrorMsgToServer("Consume Exception: " + e.getMessage());
                    }
                    Tools.showText("Purchase: " + purchase.toString());
                }
            });
        }
    }

    /**
     * Lets a consume listener carry the purchase and reserve it was created for.
     */
    public interface PurchasesBase {
        void setPurchase(Purchase purchase, String reserve);
    }

    /**
     * Turns a consume result into a game callback: OK becomes 20 with the reserve, anything else
     * 21 with the reserve plus an error post. setPurchase must be called first, because the
     * response handler logs the purchase.
     */
    public static class ConsumeResponseListenerExtImp implements ConsumeResponseListenerExt {
        private DefaultCallback defaultCallback;
        private Purchase purchase;
        private String reserve;

        @Override
        public void setPurchase(Purchase purchase, String reserve) {
            this.purchase = purchase;
            this.reserve = reserve;
        }

        @Override
        public void setCallBack(DefaultCallback defaultCallback) {
            this.defaultCallback = defaultCallback;
        }

        @Override
        public void onConsumeResponse(int responseCode, String outToken) {
            boolean billingResult = responseCode == ResponseCode.OK.getValue();
            Tools.showText("Consume purchase: " + purchase.toString());
            Tools.showText("Consumption finished. billingResult: " + billingResult + ", " +
                    "purchaseToken: " + outToken);
            Tools.showText("reserve: " + reserve);
            if (!billingResult) {
                if (defaultCallback != null) {
                    defaultCallback.onCallback(21, "Consume item " +
                            "failed", reserve);
                }
                NorvoFenUtils.PostErrorMsgToServer("Consume item failed: ");
            } else {
                if (defaultCallback != null) {
                    defaultCallback.onCallback(20, "Consume item " +
                            "success", reserve);
                }
            }
        }
    }

    /**
     * Listener for SKU detail queries; it returns early on a missing client, a non-OK code or an
     * empty list, and otherwise loops over the details on a background thread.
     */
    public static class QuerySkuDetailsResponseListenerImp extends QueryFunc
        implements QuerySkuDetailsResponseListener {
        private Activity activity;
        private String type = SkuType.inapp.toString();
        private AppcoinsBillingClient appCoinsBillingClient = null;
        private DefaultCallback defaultCallback = null;
        private String reserve;

        public void setType(Activity activity, String type,
                            DefaultCallback defaultCallback, String reserve) {
            this.activity = activity;
            this.type = type;
            this.defaultCallback = defaultCallback;
            this.reserve = reserve;
        }

        @Override
        public void setBillClient(AppcoinsBillingClient appCoinsBillingClient) {
            this.appCoinsBillingClient = appCoinsBillingClient;
        }

        @Override
        public void onSkuDetailsResponse(int responseCode,
                                         final List<SkuDetails> skuDetailsList) {
            if (appCoinsBillingClient == null) {
                return;
            }
            boolean billingResult = responseCode == ResponseCode.OK.getValue();
            if (!billingResult) {
                Log.e("NorvofenAdapter",
                        "Failed to query inventory: " + responseCode);
                Tools.showText("Failed to query inventory: " + responseCode);
                return;
            }
            Tools.showText("Query inventory was successful.");

            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (SkuDetails mSku : skuDetailsList) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        NorvoFenUtils.PostErrorMsgToServer("onSkuDetailsResponse Exception: " +
                                e.getMessage());
                    }

                }
            }).start();
        }
    }

    /**
     * Combines the billing library's SKU details callback with the QueryBase setters.
     */
    public interface QuerySkuDetailsResponseListener
            extends SkuDetailsResponseListener, QueryBase {
    }

    /**
     * Restore path for purchases already owned. For each purchase in state 0 it finds the reserve
     * if needed, posts the purchase to the notify URL, then consumes it, all on a background
     * thread because every step makes blocking HTTP calls.
     */
    public static class QueryPurchasesListenerImp extends QueryFunc
            implements QueryPurchasesListener {
        private Activity activity;
        private String type = SkuType.inapp.toString();
        private AppcoinsBillingClient appCoinsBillingClient = null;
        private DefaultCallback defaultCallback = null;
        private String reserve;

        public void setType(Activity activity, String type,
                            DefaultCallback defaultCallback, String reserve) {
            this.activity = activity;
            this.type = type;
            this.defaultCallback = defaultCallback;
            this.reserve = reserve;
        }

        public void setBillClient(AppcoinsBillingClient appCoinsBillingClient) {
            this.appCoinsBillingClient = appCoinsBillingClient;
        }

        @Override
        public void onPurchasesUpdated(int responseCode,
                                       final List<Purchase> list) {
            if (appCoinsBillingClient == null) {
                return;
            }
            boolean billingResult = responseCode == ResponseCode.OK.getValue();
            if (!billingResult) {
                Log.e("NorvofenAdapter",
                        "Failed to query inventory: " + responseCode);
                Tools.showText("Failed to query inventory: " + responseCode);
                return;
            }
            Tools.showText("Query inventory was successful.");

            if (list == null || list.isEmpty()) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (Purchase purchase : list) {
                            if (purchase.getPurchaseState() == 0) {
                                // Only when no reserve was supplied is the server asked for it,
                                // using the purchase's developer payload as the order id. Because
                                // reserve is a field, once one lookup fills it, later purchases in
                                // the same list skip the lookup and carry that value.
                                if (TextUtils.isEmpty(reserve)) {
                                    try {
                                        String orderId =
                                                purchase.getDeveloperPayload();
                                        if (!TextUtils.isEmpty(orderId)) {
                                            HashMap<String, String> params =
                                                    new HashMap<String, String>();
                                            params.put("orderid", orderId);
                                            String queryRdata =
                                                    FJHttp.request(NORVOFEN_QUERY_RESERVE_URL,
                                                            params, "post");
                                            JSONObject jsonObject =
                                                    new JSONObject(queryRdata);
                                            // The reserve is taken only when the response status
                                            // reads "1"; other statuses keep the current reserve.
                                            if (jsonObject.get("status").toString().equals(
                                                    "1")) {
                                                reserve =
                                                        jsonObject.get("reserve").toString();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Lookup failures are logged and ignored, so the purchase
                                        // is still posted and consumed with the reserve it had.
                                        e.printStackTrace();
                                    }
                                }
                                // The notify request carries the item type, the purchase JSON and
                                // the Base64-encoded signature.
                                HashMap<String, String> map =
                                        new HashMap<String, String>();
                                map.put("item_type", type);
                                map.put("purchase", purchase.getOriginalJson());
                                map.put("signature", Base64.encode(
                                        purchase.getSignature()));
                                Tools.showText("mGotInventoryListener post map= " + map);

                                // The notify response is only logged here; consumption follows
                                // whatever the server answered, unlike the new-purchase path.
                                String rdata = FJHttp.request(NORVOFEN_CALLBACK_URL, map, "post");

                                Tools.showText(
                                        "mGotInventoryListener reset orders post reqData result "
                                                + rdata);

                                // inapp and subs purchases are both consumed; any other type
                                // string skips consumption.
                                if (type.equals(SkuType.inapp.toString())) {
                                    consumeAsync(activity,
                                            appCoinsBillingClient, purchase,
                                            defaultCallback, reserve);
                                } else if (type.equals(SkuType.subs.toString())) {
                                    consumeAsync(activity,
                                            appCoinsBillingClient, purchase,
                                            defaultCallback, reserve);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        NorvoFenUtils.PostErrorMsgToServer("Init Game Consume Exception: " +
                                e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Receives the result of a flow launched by platformPay. A non-OK code or null list is
     * reported as 21; otherwise each state-0 purchase is posted to the notify URL on a background
     * thread and consumed.
     */
    public static class PurchasesUpdatedListenerExtImp extends QueryFunc
            implements PurchasesUpdatedListenerExt {
        private Activity activity;
        private String type = SkuType.inapp.toString();
        private AppcoinsBillingClient appCoinsBillingClient = null;
        private DefaultCallback defaultCallback = null;
        private String reserve;

        public void setType(Activity activity, String type,
                            DefaultCallback defaultCallback, String reserve) {
            this.activity = activity;
            this.type = type;
            this.defaultCallback = defaultCallback;
            this.reserve = reserve;
        }

        public void setBillClient(AppcoinsBillingClient appCoinsBillingClient) {
            this.appCoinsBillingClient = appCoinsBillingClient;
        }

        @Override
        public void onPurchasesUpdated(final int responseCode,
                                       final List<Purchase> list) {
            Tools.showText("result=" + responseCode);
            if (appCoinsBillingClient == null) {
                return;
            }
            // A null list with an OK code is also treated as a failure, so the loop below never
            // sees null.
            boolean billingResult = (responseCode == ResponseCode.OK.getValue())
                    && list != null;
            if (!billingResult) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Response", String.valueOf(responseCode));
                map.put("Message", "");

                Tools.showText("map=" + map);
                NorvoFenUtils.PostErrorMsgToServer(map);
                if (defaultCallback != null) {
                    defaultCallback.onCallback(21, "Pay failed",
                            reserve);
                }
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (Purchase purchase : list) {
                            if (purchase.getPurchaseState() == 0) {
                                HashMap<String, String> map =
                                        new HashMap<String, String>();
                                map.put("item_type", type);
                                map.put("purchase", purchase.getOriginalJson());
                                map.put("signature", Base64.encode(
                                        purchase.getSignature()));
                                // Unlike the restore path, this notify request also carries the
                                // billing response code and an empty message.
                                map.put("Response", String.valueOf(
                                        responseCode));
                                map.put("Message", "");
                                Tools.showText(
                                        "mPurchaseFinishedListener post map= " + map);

                                String responseStr =
                                        FJHttp.request(NORVOFEN_CALLBACK_URL, map, "post");

                                Tools.showText(
                                        "mPurchaseFinishedListener post reqData result "
                                                + responseStr);
                                // Consumption happens only after a non-null, non-empty notify
                                // response; otherwise the purchase stays unconsumed, the game gets
                                // no callback, and it can be picked up by the restore query on a
                                // later init.
                                if (responseStr != null && !"".equals(responseStr)) {
                                    if (type.equals(SkuType.inapp.toString())) {
                                        consumeAsync(activity,
                                                appCoinsBillingClient, purchase,
                                                defaultCallback, reserve);
                                    } else if (type.equals(SkuType.subs.toString())) {
                                        consumeAsync(activity,
                                                appCoinsBillingClient, purchase,
                                                defaultCallback, reserve);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        NorvoFenUtils.PostErrorMsgToServer("Consume Exception2: " +
                                e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Combines the billing library's purchase update callback with the QueryBase setters for
     * new-purchase handling.
     */
    public interface PurchasesUpdatedListenerExt
            extends PurchasesUpdatedListener, QueryBase {
    }

    /**
     * Lets a listener receive the game callback after it is created.
     */
    public interface CallBackBase {
        void setCallBack(DefaultCallback defaultCallback);
    }

    /**
     * Same shape as PurchasesUpdatedListenerExt, used by the restore path in queryPurchases.
     */
    public interface QueryPurchasesListener
            extends PurchasesUpdatedListener, QueryBase {
    }

    /**
     * Consume listener that also takes the purchase, reserve and game callback through setters.
     */
    public interface ConsumeResponseListenerExt
            extends ConsumeResponseListener, PurchasesBase, CallBackBase {

    }

    /**
     * Named purchase state values; the listeners above compare getPurchaseState() with the literal
     * 0.
     */
    public class PurchaseState {
        /**
         * The purchase has been consumed.
         */
        public static final int CONSUMED = 0;
        /**
         * The purchase not ACKNOWLEDGED or CONSUMED.
         */
        public static final int PENDING = 1;
        /**
         * The purchase has been ACKNOWLEDGED.
         */
        public static final int ACKNOWLEDGED = 2;
    }
}
