/*
 * Connects the payment contract of NorvofenAdapter to the RuStore billing client. init reads URLs
 * and flags from app config on a background thread, then loads the server product list into the
 * static mProductList. On the UI thread it then creates the billing client, checks that purchases
 * are available and replays paid purchases that were never confirmed. A payment needs
 * createLtOrder first, which stores the server order id in mLtOrderId, and then platformPay, which
 * maps the game product id to a store product id and calls purchaseProduct. Each successful
 * payment gets its reserve looked up, is reported to the callback URL and is confirmed through
 * consumeAsync, which reports code 20 or 21 to mPayCallback.
 */
package com.norvofen.union.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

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

import ru.rustore.sdk.billingclient.model.product.ProductType;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.unitysdk.billingclient.RuStoreUnityBillingClient;
import ru.rustore.unitysdk.billingclient.callbacks.ConfirmPurchaseListener;
import ru.rustore.unitysdk.billingclient.callbacks.DeletePurchaseListener;
import ru.rustore.unitysdk.billingclient.callbacks.PaymentResultListener;
import ru.rustore.unitysdk.billingclient.callbacks.PurchasesResponseListener;
import ru.rustore.unitysdk.core.callbacks.FeatureAvailabilityListener;

public class NorvofenRuStore extends NorvofenAdapter {
    /**
     * Filled from config key google_publickey in init; this class only logs it.
     */
    private String publicKey = "";
    /**
     * Product list endpoint, set by init from config key product_list_url or overridden by
     * setTest; getProductList posts to it.
     */
    public static String NORVOFEN_PRODUCTLIST_URL = "";
    /**
     * Raw product list JSON. init first fills it from config key product_list_data, and
     * getProductList replaces it with the server response unless debugPay is on; parseProductList
     * reads whatever it holds.
     */
    private String productListData = "";
    /**
     * Null until init's UI-thread step runs, so purchases and replays depend on init having
     * reached that step.
     */
    private RuStoreUnityBillingClient mBillingClient;
    /**
     * True only when config debug_pay equals "true" in any letter case. It skips the server
     * product list, uses the raw ProductId as the store id and takes the order response from
     * debugOrder.
     */
    private boolean debugPay = false;
    /**
     * JSON text that createLtOrder parses in place of a server reply when debugPay is on; it must
     * contain orderId or order creation reports 11.
     */
    private String debugOrder = "";
    public static String NORVOFEN_ORDER_URL = "";
    public static String NORVOFEN_CALLBACK_URL = "";
    /**
     * Set by platformPay, so it stays null until the first payment, which the null checks in the
     * listeners allow for; receives 20 or 21 from consumeAsync and 21 from billing failures.
     */
    public DefaultCallback mPayCallback;
    private static final int RC_REQUEST = 10001;
    public static String NORVOFEN_QUERY_RESERVE_URL= "";
    /**
     * Static map shared by all instances, from keys such as "id_5" to store product ids. setTest
     * clears it before reloading, but init does not, so a second parse adds or overwrites entries.
     */
    public static HashMap<String, String> mProductList = new HashMap<String, String>();
    /**
     * Set true only by a successful availability check; platformPay merely logs when it is false
     * and still attempts the purchase.
     */
    public boolean isGgInitSuccess = false;

    /**
     * Switches to test endpoints at runtime: logging is turned on, the four URLs are replaced and
     * the product list is fetched again from the new list URL.
     */
    @Override
    public void setTest(String productlisturl, String orderqueryurl, String callbackurl, String queryreserve_url) {
        Tools.ShowLog=true;
        NORVOFEN_PRODUCTLIST_URL = productlisturl;
        NORVOFEN_ORDER_URL = orderqueryurl;
        NORVOFEN_CALLBACK_URL = callbackurl;
        NORVOFEN_QUERY_RESERVE_URL = queryreserve_url;
        Tools.showText("setTest: NORVOFEN_PRODUCTLIST_URL: "+NORVOFEN_PRODUCTLIST_URL+"\nNORVOFEN_ORDER_URL: "+NORVOFEN_ORDER_URL+"\nNORVOFEN_CALLBACK_URL: "+NORVOFEN_CALLBACK_URL+"\nNORVOFEN_QUERY_RESERVE_URL: "+NORVOFEN_QUERY_RESERVE_URL);
        try {
            // Cleared first so products from the previous list don't survive the switch; a failed
            // fetch or parse leaves the map empty and is only logged, and the toast still shows.
            mProductList.clear();
            getProductList();
            parseProductList();
        } catch (Exception e) {
            e.printStackTrace();
            Tools.showText("getProductList Failed " + e.getMessage());
        }
        // Toasts must be shown on the UI thread, and setTest may be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),"Enable Test Model!!!!!!!!!",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void extension(String funcName, String paramsJson, DefaultCallback callback) {
        super.extension(funcName, paramsJson, callback);

    }

    /**
     * Returns the path unchanged when external storage is not mounted or the path already starts
     * with the storage root; otherwise prefixes the root, so with root /sdcard, "cfg/a.txt"
     * becomes "/sdcard/cfg/a.txt".
     */
    private static String getExternalStoragePath(String strConfigPath)
    {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED))
        {
            return strConfigPath;
        }

        String strSdCardPath = Environment.getExternalStorageDirectory().getPath();
        if (!strConfigPath.startsWith(strSdCardPath))
        {
            return strSdCardPath + File.separator + strConfigPath;
        }

        return strConfigPath;
    }
    @Override
    public void init(final DefaultCallback callback) {
        // Set before the worker thread starts so errors posted from that thread already have a
        // target URL.
        String error_post_url = PropertyUtil.getConfig(getAppContext(),"error_post_url","");
        NorvoFenUtils.setErrorPostUrl(error_post_url);
        Tools.showText("error_post_url="+error_post_url);

        Tools.showText("ru store init start");
        // FJHttp.request returns the response body directly, so it blocks; Android does not allow
        // network calls on the main thread, hence the worker thread.
        new Thread(new Runnable() {
            public void run() {
                String initErrorMessage = "";
                // Logging follows the debug flag from here on, so the config values below are only
                // printed in debug builds.
                Tools.ShowLog = isDebug();
                try {
                    NORVOFEN_PRODUCTLIST_URL = PropertyUtil.getConfig(getAppContext(),
                            "product_list_url", "");
                    NORVOFEN_ORDER_URL = PropertyUtil.getConfig(getAppContext(),
                            "order_url", "");
                    NORVOFEN_CALLBACK_URL = PropertyUtil.getConfig(getAppContext(),
                            "notify_url", "");
                    NORVOFEN_QUERY_RESERVE_URL = PropertyUtil.getConfig(getAppContext(),
                            "query_reserve_url", "");

                    productListData =  PropertyUtil.getConfig(getAppContext(),
                            "product_list_data", "");
                    debugPay = PropertyUtil.getConfig(getAppContext(),
                            "debug_pay", "").equalsIgnoreCase("true");

                    debugOrder = PropertyUtil.getConfig(getAppContext(),
                            "debug_order", "");

                    publicKey = PropertyUtil.getConfig(getAppContext(),
                            "google_publickey","");

                    // In debug pay mode the product list comes solely from the product_list_data
                    // config value.
                    if (!debugPay) {
                        getProductList();
                    }
                    Tools.showText( "publickey=" + publicKey);
                    Tools.showText("NORVOFEN_PRODUCTLIST_URL=" + NORVOFEN_PRODUCTLIST_URL);
                    Tools.showText("NORVOFEN_ORDER_URL=" + NORVOFEN_ORDER_URL);
                    Tools.showText( "NORVOFEN_CALLBACK_URL=" + NORVOFEN_CALLBACK_URL);
                    Tools.showText( "NORVOFEN_QUERY_RESERVE_URL=" + NORVOFEN_QUERY_RESERVE_URL);
                    Tools.showText("debugPay=" + debugPay);
                    Tools.showText("debugOrder=" + debugOrder);
                    Tools.showText( "productListData=" + productListData);

                    // Success needs status 1 and at least one product; otherwise execution falls
                    // out of the try to the failure report with code 11 below.
                    if (!parseProductList() || mProductList.isEmpty()) {
                        initErrorMessage = "";
                    } else {
                        runOnUi(callback);
                        // Returning here keeps the failure callback and error post from also
                        // running.
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception text is kept for the error post below; the callback message
                    // stays "Init Failed".
                    initErrorMessage =  e.toString();

                }

                // The failure callback runs on this worker thread, while success is reported from
                // the billing listener.
                callback.onCallback(11, "Init Failed", null);
                NorvoFenUtils.PostErrorMsgToServer("get productList failed \r\n "+initErrorMessage);
            }

            // The billing client is created on the UI thread, and code 10 is sent only once
            // checkPurchasesAvailability reports success.
            private void runOnUi(final DefaultCallback resultCallback) {
                /**onUi线程执行**/
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBillingClient = new RuStoreUnityBillingClient();
                        mBillingClient.setActivity(getActivity());
                        // This listener decides the final init result: OnSuccess marks init done
                        // and sends 10, OnFailure posts the error and sends 11.
                        mBillingClient.checkPurchasesAvailability(new FeatureAvailabilityListener() {
                            @Override
                            public void OnSuccess(FeatureAvailabilityResult result) {
                                isGgInitSuccess = true;
                                resultCallback.onCallback(10, "Init Success", null);
                                Tools.showText("ru store init end");
                            }

                            @Override
                            public void OnFailure(Throwable throwable) {
                                NorvoFenUtils.PostErrorMsgToServer("Init Failed:"+throwable.getMessage());
                                resultCallback.onCallback(11, "Init Failed", null);
                                Tools.showText("result:"+throwable.getMessage());
                                Tools.showText("google init end");
                            }
                        });
                        getAppContext().getPackageName();
                        String consoleApplicationId = "YOUR_CONSOLE_APP_ID";
                        String deeplinkScheme = "example";
                        boolean debugLogs = true;
                        boolean consoleApps = true;
                        mBillingClient.init(consoleApplicationId,deeplinkScheme,debugLogs,consoleApps,"android");
                        // Replays purchases that are still pending as soon as the client is set
                        // up, before any new payment can start.
                        onPurchasesUpdated(mBillingClient);
                    }
                });
            }
        }).start();
    }
    // 处理已支付但尚未确认的购买
    public  void onPurchasesUpdated(final RuStoreUnityBillingClient mBillingClient) {
        // The purchase list arrives in a listener, and reporting uses blocking HTTP, so the list
        // is handled on a new thread.
        mBillingClient.getPurchases(new PurchasesResponseListener() {
            @Override
            public void OnSuccess(List<Purchase> purchases) {
                Tools.showText("getPurchases result=0"+"|"+"success");
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The try wraps the whole loop, so an exception on one purchase stops
                            // the ones after it; this is posted as "Consume Exception2".
                            for (Purchase purchase : purchases) {
                                // Only purchases in PAID state are reported and confirmed; all
                                // other states are skipped.
                                if (purchase.getPurchaseState() == PurchaseState.PAID) {

                                    String reserve="";

                                    if (android.text.TextUtils.isEmpty(reserve)) {
                                        try {
                                            // The developer payload is used as the server order
                                            // id. When it is empty, or the lookup fails, reserve
                                            // stays "".
                                            String orderid = purchase.getDeveloperPayload();
                                            if (!TextUtils.isEmpty(orderid)) {
                                                Map<String, String> map = new HashMap<String, String>();
                                                map.put("orderid", orderid);
                                                String reqData = FJHttp.request(NORVOFEN_QUERY_RESERVE_URL, map, "post");
                                                JSONObject jsonObject = new JSONObject(reqData);
                                                // For a reply {"status":1,"reserve":"abc"}, status
                                                // reads as "1" and reserve becomes "abc"; any other
                                                // status leaves reserve empty.
                                                String status = jsonObject.get("status").toString();
                                                if (status.equals("1")) {
                                                    reserve = jsonObject.get("reserve").toString();
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    Map<String, String> map = new HashMap<String, String>();
                                    // The subscription token is sent as the purchase field with an
                                    // empty signature. Replayed purchases are always reported as
                                    // CONSUMABLE.
                                    String purchasedate = purchase.getSubscriptionToken();
                                    ProductType type = ProductType.CONSUMABLE;
                                    String signature = "";

                                    map.put("item_type", type.toString());
                                    map.put("purchase", purchasedate);
                                    map.put("signature", signature);

                                    int responseCode = 0;
                                    String message = "success";


                                    // Response 0 with Message success tells the callback server
                                    // that the payment went through.
                                    map.put("Response", String.valueOf(responseCode));
                                    map.put("Message", message);
                                    Tools.showText("mPurchaseFinishedListener post map= " +
                                            map);

                                    // Blocks until the server answers; a non-empty body is what
                                    // allows the purchase to be confirmed.
                                    String reqData = FJHttp
                                            .request(NORVOFEN_CALLBACK_URL, map, "post");

                                    Tools.showText("mPurchaseFinishedListener post reqData result " +
                                            reqData);
                                    //结果投递到后台
                                    if (reqData != null & !"".equals(reqData)) {
                                        // The purchase id is the token that confirmPurchase needs.
                                        // After handing it to consumeAsync, the loop moves on to
                                        // the next purchase.
                                        final String purchaseToken = purchase.getPurchaseId();
                                        if (type.equals(ProductType.CONSUMABLE)) {
                                            consumeAsync(getActivity(),mBillingClient,purchaseToken,mPayCallback,reserve);
                                            continue;
                                        }
                                        if(type.equals(ProductType.SUBSCRIPTION)) {
                                            consumeAsync(getActivity(),mBillingClient,purchaseToken,mPayCallback,reserve);
                                        }
                                    }
                                }

                            }


                        } catch (Exception e) {
                            // Failures from the reserve lookup are swallowed above, so errors that
                            // reach this point come from reporting or confirming.
                            e.printStackTrace();
                            NorvoFenUtils.PostErrorMsgToServer("Consume Exception2:"+e.getMessage());
                        }
                    }
                }).start();
            }

            @Override
            public void OnFailure(Throwable throwable) {
                // If listing purchases fails, Response -1 and the error message are posted. A
                // waiting payment gets code 21, but only if platformPay has already set
                // mPayCallback.
                Map<String, String> map = new HashMap<String, String>();
                int responseCode = -1;
                String message = throwable.getMessage();

                map.put("Response", String.valueOf(responseCode));
                map.put("Message", message);
                Tools.showText("map="+map);
                NorvoFenUtils.PostErrorMsgToServer(map);
                if (mPayCallback != null) {
                    mPayCallback.onCallback(21,
                            "Pay failed", "");
                }
            }
        });

    }

    /**
     * Starts a store purchase. On success, the result is reported to the server and then confirmed
     * on a worker thread. On failure, code 21 goes to mPayCallback.
     */
    public void purchaseProduct(final RuStoreUnityBillingClient mBillingClient, final ProductType type, String productId, final String extraStr, int userPrice, String subscriptionPlanId) {
        mBillingClient.purchaseProduct(productId, extraStr, userPrice, subscriptionPlanId, new PaymentResultListener() {

            @Override
            public void OnSuccess(final PaymentResult response) {
                Tools.showText("getPurchases result=0"+"|"+"success");
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        try {
                            // Any PaymentResult that is not a Success makes this cast throw, which
                            // the outer catch posts as an error with no callback.
                            PaymentResult.Success success = (PaymentResult.Success) response;

                            String reserve="";

                            if (android.text.TextUtils.isEmpty(reserve)) {
                                try {
                                    // The order id from the payment result is the key for the
                                    // reserve lookup; the rules match the replay path in
                                    // onPurchasesUpdated.
                                    String orderid = success.getOrderId();
                                    if (!TextUtils.isEmpty(orderid)) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("orderid", orderid);
                                        String reqData = FJHttp.request(NORVOFEN_QUERY_RESERVE_URL, map, "post");
                                        JSONObject jsonObject = new JSONObject(reqData);
                                        String status = jsonObject.get("status").toString();
                                        if (status.equals("1")) {
                                            reserve = jsonObject.get("reserve").toString();
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            Map<String, String> map = new HashMap<String, String>();

                            // Unlike the replay path, item_type here carries the type chosen by
                            // platformPay.
                            String purchasedate = success.getSubscriptionToken();
                            String signature = "";

                            map.put("item_type", type.toString());
                            map.put("purchase", purchasedate);
                            map.put("signature", signature);

                            int responseCode = 0;
                            String message = "success";


                            map.put("Response", String.valueOf(responseCode));
                            map.put("Message", message);
                            Tools.showText("mPurchaseFinishedListener post map= " + map);

                            String reqData = FJHttp.request(NORVOFEN_CALLBACK_URL, map, "post");

                            Tools.showText("mPurchaseFinishedListener post reqData result " +reqData);
                                //结果投递到后台
                            if (reqData == null || "".equals(reqData)) {
                                return;
                            }
                            // Consumables and subscriptions are both confirmed through
                            // consumeAsync with the same token and reserve.
                            final String purchaseToken = success.getPurchaseId();
                            if (type.equals(ProductType.CONSUMABLE)) {
                                consumeAsync(getActivity(),mBillingClient,purchaseToken,mPayCallback,reserve);
                                return;
                            }
                            if(type.equals(ProductType.SUBSCRIPTION)) {
                                consumeAsync(getActivity(),mBillingClient,purchaseToken,mPayCallback,reserve);
                                return;
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            NorvoFenUtils.PostErrorMsgToServer("Consume Exception2:"+e.getMessage());
                        }
                    }
                }).start();
            }
            @Override
            public void OnFailure(Throwable throwable) {
                // Same failure report as the listing failure: Response -1 is posted and code 21 is
                // sent if a pay callback exists.
                Map<String, String> map = new HashMap<String, String>();
                int responseCode = -1;
                String message = throwable.getMessage();

                map.put("Response", String.valueOf(responseCode));
                map.put("Message", message);
                Tools.showText("map="+map);
                NorvoFenUtils.PostErrorMsgToServer(map);
                if (mPayCallback != null) {
                    mPayCallback.onCallback(21,
                            "Pay failed", "");
                }
            }
        });
    }



    /**
     *   Confirm the purchase
     */

    public  void consumeAsync(final Activity activity, final RuStoreUnityBillingClient mBillingClient,final String purchaseToken, final DefaultCallback defaultCallback,final String reserve) {
        // Callers arrive on worker threads, so confirmPurchase is started on the UI thread. The
        // listener reports 20 with the reserve on success, or 21 with the reserve plus an error
        // post on failure.
        Tools.showText("Start ru Consume");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    //consume
                    mBillingClient.confirmPurchase(purchaseToken, new ConfirmPurchaseListener() {
                        @Override
                        public void OnSuccess() {
                            Tools.showText("Consume purchase: "+purchaseToken);
                            Tools.showText("Consumption finished. result: "+true+", msg: "+"");
                            Tools.showText("reserve:"+reserve);
                            if (defaultCallback != null) {
                                defaultCallback.onCallback(20, "Consume item success", reserve);
                            }
                        }
                        @Override
                        public void OnFailure(Throwable throwable) {
                            String errorMsg = throwable.getMessage();
                            Tools.showText("Consume purchase: "+purchaseToken);
                            Tools.showText("Consumption finished. result: "+false+", msg: "+errorMsg);
                            Tools.showText("reserve:"+reserve);
                            if (defaultCallback != null) {
                                defaultCallback.onCallback(21,
                                        "Consume item failed", reserve);
                            }
                            NorvoFenUtils.PostErrorMsgToServer("confirmPurchase item failed:"+errorMsg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    NorvoFenUtils.PostErrorMsgToServer("Consume Exception:"+e.getMessage());
                }
                // Logged right after the confirm call starts, before its listener has answered.
                Tools.showText("Consume Purchase: " + purchaseToken);
            }
        });


    }

    /**
     * Delete the purchase
     */
    public  void deletePurchase(final Activity activity, final RuStoreUnityBillingClient mBillingClient,final String purchaseToken, final DefaultCallback defaultCallback,final String reserve){
        // Same flow as consumeAsync but calls deletePurchase: 20 with the reserve on success, 21
        // plus an error post on failure.
        Tools.showText("Start ru deletePurchase");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try{
                    mBillingClient.deletePurchase(purchaseToken, new DeletePurchaseListener() {
                        @Override
                        public void OnSuccess() {
                            Tools.showText("deletePurchase purchase: "+purchaseToken);
                            Tools.showText("deletePurchase finished. result: "+true+", msg: "+"");
                            Tools.showText("reserve:"+reserve);
                            if (defaultCallback != null) {
                                defaultCallback.onCallback(20, "deletePurchase item success", reserve);
                            }
                        }

                        @Override
                        public void OnFailure(Throwable throwable) {
                            String errorMsg = throwable.getMessage();
                            Tools.showText("deletePurchase: "+purchaseToken);
                            Tools.showText("deletePurchase finished. result: "+false+", msg: "+errorMsg);
                            Tools.showText("reserve:"+reserve);
                            if (defaultCallback != null) {
                                defaultCallback.onCallback(21,
                                        "deletePurchase item failed", reserve);
                            }
                            NorvoFenUtils.PostErrorMsgToServer("deletePurchase item failed:"+errorMsg);
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                    NorvoFenUtils.PostErrorMsgToServer("deletePurchase Exception:"+e.getMessage());
                }
                Tools.showText("deletePurchase Purchase: " + purchaseToken);
            }
        });

    }


    /**
     * Posts a form-encoded body; for package com.example.game it is
     * "platType=google&force=1&appId=com.example.game". The raw reply replaces productListData,
     * and network errors propagate to the caller.
     */
    private void getProductList() throws Exception {
        String url = NORVOFEN_PRODUCTLIST_URL;
        String requestData = "platType=google&force=1&appId="
                + getAppContext().getPackageName();
        productListData = FJHttp.request(url, requestData, "post");
        Tools.showText("请求商品列表信息 ->> " + url + "?" + requestData);
        Tools.showText("get data: " + productListData);
    }

    /**
     * Expects {"status":1,"product_list":{"id_5":"coins_100"}}, which adds id_5 -> coins_100 to
     * the map and returns true. Any other status returns false, and malformed JSON throws.
     */
    private boolean parseProductList() throws Exception {
        //解析产品列表数据

        JSONObject jsonObject = new JSONObject(productListData);
        int status = jsonObject.getInt("status");
        if (status == 1) {
            JSONObject product_list_data = jsonObject
                    .getJSONObject("product_list");
            Iterator<String> iterator = product_list_data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = product_list_data.getString(key);
                mProductList.put(key, value);
            }
            Tools.showText("ProductList:" + mProductList);
            return true;
        }
        return false;
    }

    /**
     * Create order info to NORVOFEN server
     */
    private String mLtOrderId = "";
    /**
     * Builds the order request from values stored through getNorvofenInfo plus device ids, then
     * reports 10 if an order id comes back and 11 otherwise.
     */
    @Override
    public void createLtOrder(DefaultCallback callback) {
        try {

            Tools.showText("执行 -> createLtOrder");

            Map<String, String> map = new HashMap<String, String>();
            map.put("userid", getNorvofenInfo("LtJoyId"));
            map.put("appId", getNorvofenInfo("LtAppId"));
            map.put("packageName", getAppContext().getPackageName());
            map.put("instantid", getNorvofenInfo("LtInstantId"));
            map.put("reserve", getNorvofenInfo("LtReserve"));
            map.put("androidId", Tools.getAndroidId(getActivity()));
            map.put("lt_device_id", Device.getid(getActivity()));
            String game_deviceid = getNorvofenInfo("game_deviceid");
            // game_deviceid is sent only when the game has supplied one.
            if (!TextUtils.isEmpty(game_deviceid)) {
                map.put("game_deviceid",game_deviceid);
            }

            // uuid is added only when the phone-state permission has been granted.
            if (SystemUtil.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                map.put("uuid", Device.getid(getAppContext()));
            }

            // plat_data is sent as the JSON string {"version":"1"}.
            JSONObject object = new JSONObject();
            object.put("version", "1");
            map.put("plat_data", object.toString());

            map.put("advertisingId", getNorvofenInfo("advertisingId"));
            map.put("osType", "android");
            map.put("gameMoney", getNorvofenInfo("MoneyAmount"));
            map.put("productId", getNorvofenInfo("ProductId"));
            map.put("chargeId", getNorvofenInfo("ChargeId"));
            map.put("plat_type", "ru");
            map.put("sandbox","0");

            String rdata = "";

            // In debug pay mode no request is made and debugOrder is parsed as if the server had
            // returned it.
            if (debugPay) {
                rdata = debugOrder;
            } else {
                Tools.showText( "createLtOrder() ->> request:" + map.toString());
                Tools.showText("创建订单请求 ->> " + NORVOFEN_ORDER_URL + "?"
                        + FJHttp.praseMap(map, "UTF-8"));
                rdata = FJHttp.request(NORVOFEN_ORDER_URL, map, "post");

                Tools.showText("createLtOrder() ->> rdata:" + rdata);

            }

            JSONObject resp = new JSONObject(rdata);
            // getString throws when orderId is absent; the catch below turns that into code 11.
            mLtOrderId = resp.getString("orderId");

            Tools.showText("ltUserId: " + getNorvofenInfo("LtJoyId"));
            Tools.showText("orderId: " + mLtOrderId);

            // An empty order id counts as failure and is also posted to the error server.
            if (mLtOrderId == null || mLtOrderId.length() <= 0) {
                callback.onCallback(11,
                        "Create Order Failed, orderid=0", null);
                NorvoFenUtils.PostErrorMsgToServer("Create Order Failed, orderid=0");
            } else {
                callback.onCallback(10,
                        "Create Order Success", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCallback(11, "Create Order Failed",
                    null);

            NorvoFenUtils.PostErrorMsgToServer("Create Order Exception:"+e.getMessage());
        }
    }

    /**
     * Login and account switching do nothing on this platform.
     */
    @Override
    public void platformLogin(DefaultCallback callback) {

    }

    @Override
    public void ltuserLogin(DefaultCallback callback) {

    }

    @Override
    public void switchAccount() {
    }

    @Override
    public void platformPay(DefaultCallback payCallback) {

        // An unsuccessful init is only logged; the purchase is still attempted.
        if(!isGgInitSuccess){
            Tools.showText("ru 计费未初始化成功，请检查google计费环境是否正常！");
        }
        Tools.showText("Start ru Pay");
        // Stored before the purchase starts so the billing listeners and consumeAsync can report
        // to this payment.
        mPayCallback = payCallback;
        try {
            String pid = getNorvofenInfo().get("ProductId");
            // ProductId "5" looks up key "id_5". A missing key gives an empty store id, while in
            // debug mode the raw ProductId is used directly.
            String productKey = "id_" + pid;
            String skuId = debugPay ? pid
                    : (mProductList
                    .containsKey(productKey) ? mProductList
                    .get(productKey) : "");
            String reserve = getNorvofenInfo().get("LtReserve");
            String productType = getNorvofenInfo().get("ProductType");
            // An empty or non-numeric MoneyAmount throws here; the catch only posts the error, so
            // payCallback gets no result.
            int userprice = Integer.parseInt(getNorvofenInfo("MoneyAmount"));
            String extraStr = mLtOrderId;
            Tools.showText("extraStr:"+extraStr);
            Tools.showText("pid:"+pid);
            Tools.showText("mProductList:"+skuId);
            Tools.showText("productType:"+productType);

            // An empty ProductType counts as "0", which is CONSUMABLE; any other value, such as
            // "1", selects SUBSCRIPTION.
            productType = TextUtils.isEmpty(productType) ? "0"
                    : productType;
            ProductType skuType = productType.equals("0") ? ProductType.CONSUMABLE
                    : ProductType.SUBSCRIPTION;

            // mLtOrderId is passed both as extraStr and as the last argument, so createLtOrder
            // must have succeeded before paying.
            purchaseProduct(mBillingClient,skuType,skuId,extraStr, userprice, extraStr);
        } catch (Exception e) {
            e.printStackTrace();
            NorvoFenUtils.PostErrorMsgToServer("Pay Exception:"+e.getMessage());
        }
    }
    /**
     * Activity results and destroy are passed straight to the base adapter, with nothing added for
     * this store.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
