package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fxlib.util.FJHttp;
import com.norvofen.idtool.cipher.Device;
import com.norvofen.union.NorvoFenUtils;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SystemUtil;
import com.norvofen.union.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Google 支付插件
 */
public class NorvofenGoogleV6 extends NorvofenAdapter {

    private static final int RC_REQUEST = 10001;

    /** BillingClient */
    private BillingClient.Builder builder;
    /**
     * Built only inside init's UI-thread runnable, after the product list parses to a non-empty
     * map, so it stays null if init fails; queryPurchases checks for null and readiness before
     * use.
     */
    private BillingClient mBillingClient;

    private String publicKey           = "";
    /**
     * These URLs are static so the static nested listener classes can read the callback and
     * reserve-query URLs; init overwrites all four from config, so setTest only takes effect if it
     * runs after init's worker thread has finished.
     */
    public static String NORVOFEN_PRODUCTLIST_URL = "";
    public static String NORVOFEN_ORDER_URL       = "";
    public static String NORVOFEN_CALLBACK_URL    = "";
    public static String NORVOFEN_QUERY_RESERVE_URL    = "";
    /**
     * Raw product-list JSON: it starts from config "product_list_data" and is replaced by the
     * server response whenever getProductList runs; parseProductList reads whatever is here.
     */
    private String productListData     = "";

    /**
     * When config "debug_pay" equals "true" in any letter case, init skips the server fetch,
     * createLtOrder parses debugOrder instead of calling the server, and platformPay uses
     * ProductId as the Play product ID with no lookup.
     */
    private boolean debugPay  = false;
    private String debugOrder = "";

    /**
     * Filled by parseProductList, which only adds or overwrites keys and never removes them, so
     * repeated parses merge; platformPay looks products up under "id_" + ProductId.
     */
    public static HashMap<String, String> mProductList = new HashMap<String, String>();    // 商品列表（包含内购商品和订阅商品）

    /** 购买回调 */
    public DefaultCallback mPayCallback;

    /** Google初始化结果 */
    public boolean isGgInitSuccess = false;

    /** 服务器返回的orderId */
    private String mLtOrderId = "";
    /**
     * One instance is registered as the BillingClient's purchase listener when the client is
     * built; platformPay later reconfigures this same object with the product type, callback and
     * reserve for each flow, so the running client sees the new settings without being rebuilt.
     */
    private PurchasesUpdatedListenerExtImp purchasesUpdatedListenerExtImp = new PurchasesUpdatedListenerExtImp();

    @Override
    public void setTest(final String productUrl, final String orderUrl, final String callbackUrl, final String queryReserveUrl) {
        // Turns logging on, switches all four URLs, then refetches and reparses the product list
        // synchronously on the calling thread; a failure is only logged and the earlier settings
        // stay in effect.
        Tools.ShowLog = true;
        NORVOFEN_PRODUCTLIST_URL = productUrl;
        NORVOFEN_ORDER_URL = orderUrl;
        NORVOFEN_CALLBACK_URL = callbackUrl;
        NORVOFEN_QUERY_RESERVE_URL = queryReserveUrl;
        Tools.showText("setTest: NORVOFEN_PRODUCTLIST_URL: " + NORVOFEN_PRODUCTLIST_URL + "\n" + "NORVOFEN_ORDER_URL: " + NORVOFEN_ORDER_URL + "\nNORVOFEN_CALLBACK_URL: " + NORVOFEN_CALLBACK_URL + "\nNORVOFEN_QUERY_RESERVE_URL: " + NORVOFEN_QUERY_RESERVE_URL);
        try {
            // Cleared first because parseProductList only adds entries, so products from the
            // previous server would otherwise remain in the map.
            mProductList.clear();
            getProductList();
            this.parseProductList();
        } catch (Exception e) {
            e.printStackTrace();
            Tools.showText("getProductList Failed " + e.getMessage());
        }

        // The toast is posted to the UI thread because setTest may run on a background thread, and
        // Toast must be shown from the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Enable Test Model!!!!!!!!!", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void extension(final String funcName, final String paramsJson, DefaultCallback defaultCallback) {
        super.extension(funcName, paramsJson, defaultCallback);
    }

    /**
     * Relative paths get the external storage root and a separator in front, but only while
     * storage is mounted; for example "logs/a.txt" with root "/storage/emulated/0" becomes
     * "/storage/emulated/0/logs/a.txt". A path that already starts with the root, or any path
     * while storage is unmounted, is returned unchanged.
     */
    private static String getExternalStoragePath(String file) {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String extStorage = Environment.getExternalStorageDirectory().getPath();
            // 相对路径时拼接外部存储根目录
            if (!file.startsWith(extStorage)) file = extStorage + File.separator + file;
        }
        return file;
    }

    @Override
    public void init(final DefaultCallback defaultCallback) {
        // The error-post URL is set synchronously, before the worker thread starts, so failures
        // reported from that thread go to the configured address.
        String errorpost = PropertyUtil.getConfig(getAppContext(), "error_post_url", "");
        NorvoFenUtils.setErrorPostUrl(errorpost);
        Tools.showText("error_post_url=" + errorpost);
        Tools.showText("google init start");

        // The rest of init runs on a new thread because getProductList makes a blocking network
        // request; init returns at once, and the result arrives later through defaultCallback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = "";
                // 程序初始化失败提示信息
                String failMessage = "Init Failed";
                boolean success = false;
                // 程序返回码11为初始化失败,10为成功
                Tools.ShowLog = isDebug();

                try {
                    NORVOFEN_PRODUCTLIST_URL     = PropertyUtil.getConfig(getAppContext(), "product_list_url", "");
                    NORVOFEN_ORDER_URL           = PropertyUtil.getConfig(getAppContext(), "order_url", "");
                    NORVOFEN_CALLBACK_URL        = PropertyUtil.getConfig(getAppContext(), "notify_url", "");
                    NORVOFEN_QUERY_RESERVE_URL   = PropertyUtil.getConfig(getAppContext(), "query_reserve_url", "");
                    productListData  = PropertyUtil.getConfig(getAppContext(), "product_list_data", "");
                    debugPay         = PropertyUtil.getConfig(getAppContext(), "debug_pay", "").equalsIgnoreCase("true");
                    debugOrder       = PropertyUtil.getConfig(getAppContext(), "debug_order", "");
                    publicKey        = PropertyUtil.getConfig(getAppContext(), "google_publickey", "");

                    // In debug mode the product list comes from config "product_list_data";
                    // otherwise the server response replaces it before parsing.
                    if (!debugPay) getProductList();

                    Tools.showText("publickey=" + publicKey);
                    Tools.showText("NORVOFEN_PRODUCTLIST_URL=" + NORVOFEN_PRODUCTLIST_URL);
                    Tools.showText("NORVOFEN_ORDER_URL=" + NORVOFEN_ORDER_URL);
                    Tools.showText("NORVOFEN_CALLBACK_URL=" + NORVOFEN_CALLBACK_URL);
                    Tools.showText("NORVOFEN_QUERY_RESERVE_URL=" + NORVOFEN_QUERY_RESERVE_URL);
                    Tools.showText("debugPay=" + debugPay);
                    Tools.showText("debugOrder=" + debugOrder);
                    Tools.showText("productListData=" + productListData);

                    // Success needs both status 1 and at least one product: an empty product_list
                    // still leads to code 11. Malformed JSON or a missing "status" key throws, and
                    // the exception text is sent to the server in the failure post.
                    if (parseProductList() && !mProductList.isEmpty()) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.toString();
                }


                if (success) {
					/* BillingClient 在UI线程中创建并连接 */
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The builder is kept in a field because platformPay calls setListener
                            // on it again later.
                            builder = BillingClient.newBuilder(getActivity());

                            // 监听构造
                            purchasesUpdatedListenerExtImp.setType(getActivity(), "inapp", mPayCallback, "");
                            // Play Billing requires enablePendingPurchases() before build();
                            // pending purchases are later skipped by both listeners because their
                            // state is not PURCHASED.
                            mBillingClient = builder.setListener(purchasesUpdatedListenerExtImp).enablePendingPurchases().build();

                            purchasesUpdatedListenerExtImp.setBillClient(mBillingClient);

                            // The client was just built, so it is not ready yet, and this branch
                            // always starts the connection; init's outcome is reported only from
                            // these listener callbacks.
                            if (!mBillingClient.isReady()) {
                                mBillingClient.startConnection(new BillingClientStateListener() {
                                    @Override
                                    public void onBillingSetupFinished(BillingResult billingResult) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            List<String> skuList = new ArrayList<>();
                                            for (String key : mProductList.keySet()) {
                                                skuList.add(mProductList.get(key));
                                            }
                                            
                                            // Both product types are queried once setup succeeds
                                            // so that purchases left unconsumed or unacknowledged,
                                            // for example when the app was closed mid-flow, are
                                            // reported and finished. Each call gets its own
                                            // listener bound to its type.
                                            try {
                                                // 查询未处理的内购和订阅
                                                queryPurchases(BillingClient.ProductType.INAPP);
                                                queryPurchases(BillingClient.ProductType.SUBS);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Set before the success callback; platformPay only
                                            // logs a warning when this is false and still goes on.
                                            isGgInitSuccess = true;
                                            // 此处传入值 10即为成功,11为失败
                                            defaultCallback.onCallback(10, "Init Success", null);
                                            Tools.showText("google init end");
                                        } else {
                                            NorvoFenUtils.PostErrorMsgToServer("Init Failed:" + billingResult.getDebugMessage());
                                            defaultCallback.onCallback(11, "Init Failed", null);
                                            Tools.showText("result:" + billingResult.getDebugMessage());
                                            Tools.showText("google init end");
                                        }
                                    }

                                    @Override
                                    public void onBillingServiceDisconnected() {
                                        NorvoFenUtils.PostErrorMsgToServer("onBillingServiceDisconnected");
                                        defaultCallback.onCallback(11, "onBillingServiceDisconnected", null);
                                        Tools.showText("result: onBillingServiceDisconnected");
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // The caller always gets the generic "Init Failed" text; the detailed
                    // exception message goes only to the error server.
                    defaultCallback.onCallback(11, failMessage, null);
                    NorvoFenUtils.PostErrorMsgToServer("get productList failed \r\n " + errorMessage);
                }
            }
        }).start();

    }

    /**
     * 获取商品列表
     * @throws Exception
     */
    private void getProductList() throws Exception {
        /* 从支付后台获取购买的内容id 例如:金币 钻石等,以便在支付回调中回传相关信息 */
        String urlParameters = "platType=" + "google" +
                "&force=" + 1 +
                "&appId=" + getAppContext().getPackageName();

        // Posts platType=google, force=1 and the app's package name, and stores the raw reply
        // without parsing; parseProductList must run afterwards to fill the map.
        productListData = FJHttp.request(NORVOFEN_PRODUCTLIST_URL, urlParameters, "post");
        Tools.showText("请求商品列表信息 ->> " + NORVOFEN_PRODUCTLIST_URL + "?" + urlParameters);
        Tools.showText("get data: " + productListData);
    }

    /**
     * 解析商品列表
     * @throws Exception
     */
    private boolean parseProductList() throws Exception {
        // Expects for example {"status":1,"product_list":{"id_5":"gem_pack_5"}}; that input puts
        // id_5 → gem_pack_5 into the map and returns true. A status other than 1 returns false and
        // leaves the map untouched.
        JSONObject productJson = new JSONObject(productListData);

        if (productJson.getInt("status") == 1) {
            JSONObject jsonObject = productJson.getJSONObject("product_list");
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString converts non-string values to text, and a key already in the map is
                // overwritten with the new product ID.
                mProductList.put(key, jsonObject.getString(key));
            }
            Tools.showText("ProductList:" + mProductList);

            return true;
        }

        return false;
    }

    // 查询并处理已经购买的商品
    private void queryPurchases(String type) {
        // Does nothing if the client is missing or not ready. A new listener per call keeps each
        // type's results separate, and its reserve starts empty so it will look the reserve up for
        // each purchase.
        if (mBillingClient != null && mBillingClient.isReady()) {
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(type)
                    .build();

            QueryPurchasesListenerImp purchasesResponseListenerImp = new QueryPurchasesListenerImp();
            purchasesResponseListenerImp.setType(getActivity(), type, mPayCallback, "");
            purchasesResponseListenerImp.setBillClient(mBillingClient);
            mBillingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListenerImp);
        }
    }

    /**
     * 发送创建订单请求
     * @param defaultCallback
     */
    @Override
    public void createLtOrder(DefaultCallback defaultCallback) {
        // Runs the order request synchronously on the caller's thread. It must finish before
        // platformPay, because the order ID stored in mLtOrderId is what platformPay attaches to
        // the billing flow.
        try {
            Tools.showText("执行 -> createLtOrder");
            HashMap<String, String> map = new HashMap<>();
            map.put("userid", getNorvofenInfo("LtJoyId"));
            map.put("appId", getNorvofenInfo("LtAppId"));
            map.put("packageName", getAppContext().getPackageName());
            map.put("instantid", getNorvofenInfo("LtInstantId"));
            map.put("reserve", getNorvofenInfo("LtReserve"));
            map.put("androidId", Tools.getAndroidId(getActivity()));
            map.put("lt_device_id", Device.getid(getActivity()));
            String game_deviceid = getNorvofenInfo("game_deviceid");
            if (!TextUtils.isEmpty(game_deviceid)) {
                map.put("game_deviceid", game_deviceid);
            }
            // The "uuid" field is added only when READ_PHONE_STATE has been granted; otherwise the
            // request is sent without it.
            if (SystemUtil.checkPermission(getActivity(), "android.permission.READ_PHONE_STATE")) {
                map.put("uuid", Device.getid(getAppContext()));
            }
            JSONObject plat_data = new JSONObject();
            plat_data.put("version", "1");
            map.put("plat_data", plat_data.toString());
            map.put("advertisingId", getNorvofenInfo("advertisingId"));
            map.put("osType", "android");
            map.put("gameMoney", getNorvofenInfo("MoneyAmount"));
            map.put("productId", getNorvofenInfo("ProductId"));
            map.put("chargeId", getNorvofenInfo("ChargeId"));
            map.put("plat_type", "google");
            map.put("sandbox", "0");

            String rdata;

            if (debugPay) {
                rdata = debugOrder;
            } else {
                Tools.showText("createLtOrder() ->> request:" + map.toString());
                Tools.showText("创建订单请求 ->> " + NORVOFEN_ORDER_URL + "?" + FJHttp.praseMap(map, "UTF-8"));
                rdata = FJHttp.request(NORVOFEN_ORDER_URL, map, "post");
                Tools.showText("createLtOrder() ->> rdata:" + rdata);
            }

            // The reply must be a JSON object with an "orderId" key. A missing key or text that is
            // not JSON throws, and the catch below reports code 11.
            JSONObject obj = new JSONObject(rdata);

            mLtOrderId = obj.getString("orderId");
            Tools.showText("ltUserId: " + getNorvofenInfo("LtJoyId"));
            Tools.showText("orderId: " + mLtOrderId);

            // getString never returns null, so in effect this tests for a non-empty order ID; an
            // empty one reports 11 with the "orderid=0" message.
            if (mLtOrderId != null && mLtOrderId.length() > 0) {
                defaultCallback.onCallback(10, "Create Order Success", null);
            } else {
                defaultCallback.onCallback(11, "Create Order Failed, orderid=0", null);
                NorvoFenUtils.PostErrorMsgToServer("Create Order Failed, orderid=0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            defaultCallback.onCallback(11, "Create Order Failed", null);
            NorvoFenUtils.PostErrorMsgToServer("Create Order Exception:" + e.getMessage());
        }
    }

    @Override
    public void ltuserLogin(DefaultCallback defaultCallback) {
    }

    /**
     * 平台登录
     * @param defaultCallback
     */
    @Override
    public void platformLogin(DefaultCallback defaultCallback) {
    }

    @Override
    public void switchAccount() {

    }

    /**
     * 平台支付
     * @param defaultCallback
     */
    @Override
    public void platformPay(DefaultCallback defaultCallback) {
        // An uninitialised billing state is only logged here. Payment still goes ahead, and any
        // exception it causes is caught below and posted to the error server without calling the
        // callback.
        if (!isGgInitSuccess) {
            Tools.showText("google 计费未初始化成功，请检查google计费环境是否正常！");
        }

        Tools.showText("Start Google Pay");
        mPayCallback = defaultCallback;

        try {
            String productId = getNorvofenInfo().get("ProductId");
            String skuId = "";
            if (debugPay) {
                skuId = productId;
            } else {
                // The server product map is keyed by "id_" plus the game's product ID; for example
                // ProductId "5" looks up "id_5". If the key is absent, skuId stays empty and the
                // query is sent with an empty product ID.
                if (NorvofenGoogleV6.mProductList.containsKey("id_" + productId)) {
                    skuId = NorvofenGoogleV6.mProductList.get("id_" + productId);
                }
            }
            String reserve = getNorvofenInfo().get("LtReserve");
            String productType = getNorvofenInfo().get("ProductType"); // 0: 内购  其他: 订阅
            String extraStr = mLtOrderId;

            Tools.showText("extraStr:" + extraStr);
            Tools.showText("pid:" + productId);
            Tools.showText("mProductList:" + skuId);
            Tools.showText("productType:" + productType);

            // A null or empty ProductType defaults to "0", meaning a one-time product; any other
            // value, for example "1", selects SUBS.
            if (TextUtils.isEmpty(productType)) {
                productType = "0";
            }

            String skuType = productType.equals("0") ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
            // Reconfiguring the shared listener is what takes effect, since the running client
            // already holds this object; setting it on the builder again only matters for clients
            // built later.
            purchasesUpdatedListenerExtImp.setType(getActivity(), skuType, mPayCallback, reserve);
            purchasesUpdatedListenerExtImp.setBillClient(mBillingClient);
            builder.setListener(purchasesUpdatedListenerExtImp);

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(skuType)
                    .build()
            );
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            List<String> skuList = new ArrayList<>();
            skuList.add(skuId);

            // The product details lookup is asynchronous. The billing flow is launched from its
            // callback, so the purchase result arrives later in onPurchasesUpdated, not from this
            // method.
            mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> queryProductDetailsList) {
                        boolean success = false;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            success = true;
                        }
                        String msg = billingResult.getDebugMessage();
                        String querySkuDetailsMsg = "querySkuDetailsAsync skuType " + skuType + " skuList " + TextUtils.join(",", skuList) + " billingResult: " + billingResult + ", msg: " + msg;
                        Tools.showText(querySkuDetailsMsg);
                        if (success) {
                            // An empty or null details list ends here with no launch, no callback
                            // and no error post.
                            if (queryProductDetailsList != null && !queryProductDetailsList.isEmpty()) {
                                ProductDetails productDetails = queryProductDetailsList.get(0);
                                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                                productDetailsParamsBuilder.setProductDetails(productDetails);
                                // Only subscriptions return offer details, so one-time products
                                // get no offer token; for a subscription the first offer in the
                                // list is used.
                                if (offerDetailsList != null && offerDetailsList.size() > 0) {
                                    productDetailsParamsBuilder.setOfferToken(offerDetailsList.get(0).getOfferToken());
                                }
                                BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();

                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                productDetailsParamsList.add(productDetailsParams);

                                BillingFlowParams params = BillingFlowParams.newBuilder()
                                    .setObfuscatedAccountId(extraStr)
                                    .setProductDetailsParamsList(productDetailsParamsList).build();
                                // The launch response code is only logged; a failed launch does
                                // not call mPayCallback from here.
                                BillingResult launchResult = mBillingClient.launchBillingFlow(getActivity(), params);
                                Tools.showText("platformPay responseCode:" + launchResult.getResponseCode());
                            }
                        } else {
                            // The details callback may not run on the main thread, so the toast is
                            // posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Query sku failed.please update PlayStore app", Toast.LENGTH_LONG).show();
                                }
                            });
                            NorvoFenUtils.PostErrorMsgToServer("Pay Exception:" + querySkuDetailsMsg);
                        }
                    }
                }
            );

        } catch (Exception e) {
            e.printStackTrace();

            NorvoFenUtils.PostErrorMsgToServer("Pay Exception:" + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startConnection() {
    }
    
    public void receivedBroadcast() {}

    /**
     * Handles the unfinished purchases of one product type found at startup. The reserve field
     * starts empty and is filled from the server using the order ID stored on the purchase.
     */
    public static class QueryPurchasesListenerImp extends QueryFunc implements QueryPurchasesListener {
        private Activity activity;
        private String type = BillingClient.ProductType.INAPP;
        private BillingClient billingClient = null;
        private String reserve;
        private DefaultCallback defaultCallback = null;

        @Override
        public void setType(Activity activity, String type, DefaultCallback defaultCallback, String reserve) {
            this.activity = activity;
            this.type = type;
            this.defaultCallback = defaultCallback;
            this.reserve = reserve;
        }

        @Override
        public void setBillClient(BillingClient billingClient) {
            this.billingClient = billingClient;
        }

        @Override
        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
            // setBillClient must have been called first; without a client the results are ignored.
            if (billingClient == null) return;

            boolean success = false;
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                success = true;
            }

            String msg = result.getDebugMessage();

            if (success) {
                Tools.showText("Query inventory was successful.");
            } else {
                Log.e("NorvofenAdapter", "Failed to query inventory: " + msg);
                Tools.showText("Failed to query inventory: " + msg);
                return;
            }

            if (list != null && !list.isEmpty()) {
                // Work moves to a new thread because each purchase needs blocking HTTP calls
                // before it can be consumed or acknowledged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String responseData;
                            HashMap<String, String> map;
                            // 进入游戏,将未消耗的内容进行消耗/确认操作.
                            for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    continue;
                                }

                                // Acknowledged purchases count as finished. An in-app purchase
                                // that is acknowledged but not yet consumed is skipped here as
                                // well.
                                if (purchase.isAcknowledged()) {
                                    continue;
                                }

                                // reserve is a field, so once one purchase resolves it, later
                                // purchases in the same list skip the lookup and reuse that value.
                                if (TextUtils.isEmpty(reserve)) {
                                    try {
                                        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                                        if (accountIdentifiers != null) {
                                            if (! TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                                                /* reserve 为空时按订单号向服务器查询 */
                                                String orderid = accountIdentifiers.getObfuscatedAccountId();

                                                map = new HashMap<String, String>();
                                                map.put("orderid", orderid);

                                                String query_reserve_data = FJHttp.request(NORVOFEN_QUERY_RESERVE_URL, map, "post");
                                                JSONObject query_reserve_json = new JSONObject(query_reserve_data);
                                                // Comparing the text form accepts both numeric 1 and
                                                // the string "1" from the server.
                                                if (query_reserve_json.get("status").toString().equals("1")){
                                                    reserve = query_reserve_json.get("reserve").toString();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failed reserve lookup is swallowed, and the purchase
                                        // is still posted and finished with the reserve it already
                                        // had.
                                        e.printStackTrace();
                                    }
                                }
                                map = new HashMap<String, String>();
                                map.put("item_type", type);                                                                                 // 订单类型
                                map.put("purchase", purchase.getOriginalJson());                                                            // 订单
                                map.put("signature", purchase.getSignature());                                                              // 数字签名
                                Tools.showText("mGotInventoryListener post map= " + map);
                                // The server reply is only logged here; unlike onPurchasesUpdated,
                                // an empty reply does not stop the consume or acknowledge that
                                // follows.
                                responseData = FJHttp.request(NORVOFEN_CALLBACK_URL, map, "post");
                                Tools.showText("mGotInventoryListener  reset orders post reqData result " + responseData);

                                // The listener's type decides the action: INAPP is consumed, SUBS
                                // is acknowledged, and any other type value gets neither.
                                if (type.equals(BillingClient.ProductType.INAPP)) {
                                    consumeAsync(activity, billingClient, purchase, QueryPurchasesListenerImp.this.defaultCallback, reserve);
                                } else if (type.equals(BillingClient.ProductType.SUBS)) {
                                    acknowledgeSubsProcess(activity, billingClient, purchase, QueryPurchasesListenerImp.this.defaultCallback, reserve);
                                }
                            }

                        } catch (Exception e) {
                            // An exception aborts the rest of the list; the remaining purchases
                            // stay unfinished until the next query.
                            e.printStackTrace();
                            NorvoFenUtils.PostErrorMsgToServer("Init Game Consume Exception:" + e.getMessage());
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Receives results of flows launched by platformPay. The type, callback and reserve come from
     * the most recent setType call, and results are first posted to the callback URL, then
     * finished.
     */
    public static class PurchasesUpdatedListenerExtImp extends QueryFunc implements PurchasesUpdatedListenerExt {
        private Activity activity;
        private String type = BillingClient.ProductType.INAPP;
        private BillingClient billingClient = null;
        private String reserve;
        private DefaultCallback defaultCallback = null;

        @Override
        public void setType(Activity activity, String type, DefaultCallback defaultCallback, String reserve) {
            this.activity = activity;
            this.type = type;
            this.defaultCallback = defaultCallback;
            this.reserve = reserve;
        }

        @Override
        public void setBillClient(BillingClient billingClient) {
            this.billingClient = billingClient;
        }

        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
            int responseCode = result.getResponseCode();
            String responseMsg = result.getDebugMessage();

            Tools.showText("result=" + responseCode + "|" + responseMsg);

            // The result is logged even when no client has been set; with no client, nothing else
            // happens.
            if (billingClient == null) return;

            boolean success = false;
            // OK with a null list is treated as a failure, so for example USER_CANCELED or OK
            // without purchases both reach the failure branch and report code 21.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                success = true;
            }

            if (success) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 将购买成功的内容通知服务器后进行消耗/确认操作.
                            for (Purchase purchase : list) {
                                // Pending purchases are skipped and get no callback; they are only
                                // handled when a later query finds them as PURCHASED.
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    continue;
                                }

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("item_type", type);                                                                         // 订单类型
                                map.put("purchase", purchase.getOriginalJson());                                                    // 订单
                                map.put("signature", purchase.getSignature());                                                      // 数字签名
                                map.put("Response", String.valueOf(responseCode));                                              // 返回码
                                map.put("Message", responseMsg);                                                                // 返回信息
                                Tools.showText("mPurchaseFinishedListener post map= " + map);
                                String responseData = FJHttp.request(NORVOFEN_CALLBACK_URL, map, "post");
                                Tools.showText("mPurchaseFinishedListener post reqData result " + responseData);

                                // A null or empty server reply skips the consume or acknowledge
                                // step, and no callback is made; the purchase stays unfinished, so
                                // the startup query in init will find it again.
                                if (responseData == null || "".equals(responseData)) continue;

                                if (type.equals(BillingClient.ProductType.INAPP)) {
                                    consumeAsync(activity, billingClient, purchase, PurchasesUpdatedListenerExtImp.this.defaultCallback, reserve);
                                } else if (type.equals(BillingClient.ProductType.SUBS)) {
                                    // Only unacknowledged subscriptions are acknowledged, so an
                                    // already acknowledged one gets no callback from here.
                                    if (!purchase.isAcknowledged()) {
                                        acknowledgeSubsProcess(activity, billingClient, purchase, PurchasesUpdatedListenerExtImp.this.defaultCallback, reserve);
                                    }
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            NorvoFenUtils.PostErrorMsgToServer("Consume Exception2:" + e.getMessage());
                        }
                    }
                }).start();
            } else {
                // The failure map holds the raw response code and message for the error server,
                // and the callback gets code 21 together with the current reserve.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Response", String.valueOf(responseCode));     // 返回码
                map.put("Message", responseMsg);               // 返回信息
                Tools.showText("map=" + map);
                NorvoFenUtils.PostErrorMsgToServer(map);
                if (PurchasesUpdatedListenerExtImp.this.defaultCallback != null) {
                    PurchasesUpdatedListenerExtImp.this.defaultCallback.onCallback(21, "Pay failed", reserve);
                }
            }

        }
    }

    /**
     * Shared finishing steps for both listener classes. Each call posts its work to the activity's
     * UI thread, because the callers run on worker threads, and reports 20 or 21 through the
     * per-call response listener.
     */
    public static class QueryFunc {
        public void consumeAsync(Activity activity, BillingClient billingClient, Purchase purchase, DefaultCallback defaultCallback, String reserve) {
            Tools.showText("Start Google Consume");
            /* 在UI线程中执行消耗 */
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String purchaseToken = purchase.getPurchaseToken();
                        // 1.构造ConsumeParams对象
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                        // 建立消耗商品的监听
                        ConsumeResponseListenerExtImp consumeResponseListenerExtImp = new ConsumeResponseListenerExtImp();
                        // 把商品设定到监听的成员里
                        consumeResponseListenerExtImp.setPurchase(purchase, reserve);
                        consumeResponseListenerExtImp.setCallBack(defaultCallback);
                        // 2.使用步骤1初始化的consumeParams和ConsumeResponseListener调用consumeAsync方法完成消耗
                        billingClient.consumeAsync(consumeParams, consumeResponseListenerExtImp);
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Exceptions while starting the consume are only posted to the error
                        // server; no failure code reaches the callback.
                        NorvoFenUtils.PostErrorMsgToServer("Consume Exception:" + e.getMessage());
                    }

                    // Logged after the try block, so it runs whether or not the consume request
                    // started.
                    Tools.showText("Purchase:" + purchase.toString());
                }
            });
        }

        /**
         * Same pattern as consumeAsync, but it acknowledges the purchase, which keeps a
         * subscription active without consuming it.
         */
        public void acknowledgeSubsProcess(Activity activity, BillingClient billingClient, Purchase purchase, DefaultCallback defaultCallback, String reserve) {
            Tools.showText("Start Google subs");
            /* 在UI线程中执行确认 */
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String purchaseToken = purchase.getPurchaseToken();
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                        AcknowledgeResponseListenerExtImp acknowledgeListener = new AcknowledgeResponseListenerExtImp();
                        acknowledgeListener.setPurchase(purchase, reserve);
                        acknowledgeListener.setCallBack(defaultCallback);
                        billingClient.acknowledgePurchase(params, acknowledgeListener);
                    } catch (Exception e) {
                        e.printStackTrace();

                        NorvoFenUtils.PostErrorMsgToServer("Acknowledge Exception:" + e.getMessage());
                    }

                    Tools.showText("Purchase:" + purchase.toString());
                }
            });
        }
    }

    /**
     * Common setup shared by both purchase listeners, so each can be given an activity, product
     * type, pay callback, reserve and billing client in the same way.
     */
    public interface QueryBase {
        void setType(Activity activity, String type, DefaultCallback defaultCallback, String reserve);
        void setBillClient(BillingClient billingClient);
    }

    /**
     * Lets a response listener hold the purchase and reserve it should report on.
     */
    public interface PurchasesBase {
        void setPurchase(Purchase purchase, String reserve);
    }

    public interface PurchasesUpdatedListenerExt extends PurchasesUpdatedListener, QueryBase {

    }

    public interface QueryPurchasesListener extends PurchasesResponseListener, QueryBase {

    }

    /**
     * Lets a response listener hold the callback that receives codes 20 and 21.
     */
    public interface CallBackBase {
        void setCallBack(DefaultCallback defaultCallback);
    }

    public interface AcknowledgeResponseListenerExt extends AcknowledgePurchaseResponseListener, PurchasesBase, CallBackBase {
    }

    /**
     * Turns an acknowledge result into a pay callback: 20 on OK, otherwise 21 plus an error post.
     * The reserve is echoed as the callback's third argument.
     */
    public static class AcknowledgeResponseListenerExtImp implements AcknowledgeResponseListenerExt {
        private Purchase purchase;
        private String reserve;
        private DefaultCallback mPayCallback;

        @Override
        public void setPurchase(Purchase purchase, String reserve) {
            this.purchase = purchase;
            this.reserve = reserve;
        }

        @Override
        public void setCallBack(DefaultCallback defaultCallback) {
            this.mPayCallback = defaultCallback;
        }

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            boolean success = false;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                success = true;
            }

            String msg = billingResult.getDebugMessage();
            // setPurchase must have been called before the response arrives, because this log line
            // dereferences purchase.
            Tools.showText("Acknowledge purchase:" + this.purchase.toString());
            Tools.showText("Acknowledge finished. billingResult: " + billingResult + ", msg: " + msg);
            Tools.showText("reserve:" + this.reserve);

            if (!success) {
                if (mPayCallback != null) {
                    mPayCallback.onCallback(21, "acknowledge subs Failed", this.reserve);
                }

                NorvoFenUtils.PostErrorMsgToServer("acknowledge subs Failed:" + msg);
            } else {
                if (mPayCallback != null) {
                    mPayCallback.onCallback(20, "acknowledge subs Success", this.reserve);
                }
            }
        }
    }

    public static class ConsumeResponseListenerExtImp implements ConsumeResponseListenerExt {
        private Purchase purchase;
        private DefaultCallback defaultCallback;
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

        /**
         * Reports code 20 with the reserve when the consume returns OK; any other code reports 21
         * and posts the debug message to the error server. setPurchase must have been called
         * first, because the log below dereferences purchase.
         */
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            boolean success = false;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                success = true;
            }

            String msg = billingResult.getDebugMessage();

            Tools.showText("Consume purchase:" + this.purchase.toString());
            Tools.showText("Consumption finished. billingResult: " + billingResult + ", msg: " + msg + ", purchaseToken: " + purchaseToken);
            Tools.showText("reserve:" + this.reserve);

            if (!success) {
                if (this.defaultCallback != null) {
                    this.defaultCallback.onCallback(21, "Consume item failed", this.reserve);
                }
                NorvoFenUtils.PostErrorMsgToServer("Consume item failed:" + msg);
            } else {
                if (this.defaultCallback != null) {
                    this.defaultCallback.onCallback(20, "Consume item success", this.reserve);
                }
            }
        }
    }

    public interface ConsumeResponseListenerExt extends ConsumeResponseListener, PurchasesBase, CallBackBase {

    }
}
