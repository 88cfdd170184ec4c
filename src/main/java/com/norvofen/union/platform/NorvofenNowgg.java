/*
 * Connects a store billing client to the shared adapter flow and reports each step to callbacks.
 * init reads URLs and flags from config on a worker thread and loads a product-id map from the
 * server or from bundled data. It then builds and connects the billing client on the UI thread and
 * re-submits unfinished purchases of both product types. createLtOrder posts an order to the
 * server and keeps the returned id, which platformPay sends as the developer payload when it
 * launches the purchase flow for the mapped SKU. The purchase listener posts each purchase and its
 * signature to the notify URL, then consumes or acknowledges it and reports code 20 or 21.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.fxlib.util.FJHttp;
import com.norvofen.idtool.cipher.Device;
import com.norvofen.union.NorvoFenUtils;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SystemUtil;
import com.norvofen.union.util.Tools;

import gg.ralvolin.billingclient.api.AcknowledgePurchaseParams;
import gg.ralvolin.billingclient.api.AcknowledgePurchaseResponseListener;
import gg.ralvolin.billingclient.api.BillingClient;
import gg.ralvolin.billingclient.api.BillingClientStateListener;
import gg.ralvolin.billingclient.api.BillingFlowParams;
import gg.ralvolin.billingclient.api.BillingResult;
import gg.ralvolin.billingclient.api.ConsumeResponseListener;
import gg.ralvolin.billingclient.api.Purchase;
import gg.ralvolin.billingclient.api.PurchasesResponseListener;
import gg.ralvolin.billingclient.api.PurchasesUpdatedListener;
import gg.ralvolin.billingclient.api.QueryPurchasesParams;
import gg.ralvolin.billingclient.util.BillingHelper;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NorvofenNowgg extends NorvofenAdapter {
	/**
	 * Built inside init's UI-thread step, so it stays null until that runs; queryPurchases checks
	 * for null and readiness before using it.
	 */
	private BillingClient mBillingClient;
	/**
	 * These URLs are static so the static nested listener classes can reach them. init fills them
	 * from config, or setTest fills them.
	 */
	public static String NORVOFEN_PRODUCTLIST_URL = "";
	public static String NORVOFEN_ORDER_URL = "";
	public static String NORVOFEN_CALLBACK_URL = "";
	public static String NORVOFEN_QUERY_RESERVE_URL = "";
	private String publicId = "";
	/**
	 * Raw product-list JSON. It starts as the "product_list_data" config value and is replaced by
	 * the server response whenever getProductList runs. parseProductList expects the keys "status"
	 * and "product_list".
	 */
	private String productListData = "";
	/**
	 * When true, the server product list is not fetched, createLtOrder parses debugOrder instead
	 * of calling the server, and platformPay uses ProductId itself as the SKU.
	 */
	private boolean debugPay = false;
	private String debugOrder = "";
	/**
	 * Kept after the client is built so platformPay can set the listener on it again.
	 */
	private BillingClient.Builder builder;
	/**
	 * One listener instance is shared by every payment. platformPay reconfigures it with the
	 * current type, callback and reserve before each purchase flow.
	 */
	private PurchasesUpdatedListenerExtImp purchasesUpdatedListenerExtImp;
	/**
	 * Set only by platformPay. init hands this field to the listeners before any payment has run,
	 * so they may hold null, and every listener checks the callback for null before calling it.
	 */
	public DefaultCallback mPayCallback;
	/**
	 * Static because the static verifyValidSignature reads it. Filled from config in init.
	 */
	private static String publicKey = "";
	public boolean isGgInitSuccess = false;

	private static final int RC_REQUEST = 10001;
	/**
	 * Maps server keys to store SKUs. platformPay looks up "id_" + ProductId, so ProductId "7"
	 * needs the key "id_7".
	 */
	public static HashMap<String, String> mProductList = new HashMap<String, String>();
	/**
	 * Order id returned by createLtOrder and sent by platformPay as the developer payload, so
	 * createLtOrder must succeed before platformPay runs.
	 */
	private String mLtOrderId = "";

	public NorvofenNowgg() {
		// Created once so that init and every later payment share the same listener object.
		purchasesUpdatedListenerExtImp = new PurchasesUpdatedListenerExtImp();
	}

	/**
	 * 设置测试域名
	 */
	@Override
	public void setTest(String productUrl, String orderUrl, String callbackUrl, String queryReserve) {
		Tools.ShowLog = true;
		NORVOFEN_PRODUCTLIST_URL = productUrl;
		NORVOFEN_ORDER_URL = orderUrl;
		NORVOFEN_CALLBACK_URL = callbackUrl;
		NORVOFEN_QUERY_RESERVE_URL = queryReserve;
		String s = "NORVOFEN_PRODUCTLIST_URL: " + NORVOFEN_PRODUCTLIST_URL
				+ "\nNORVOFEN_ORDER_URL: " + NORVOFEN_ORDER_URL
				+ "\nNORVOFEN_CALLBACK_URL: " + NORVOFEN_CALLBACK_URL
				+ "\nNORVOFEN_QUERY_RESERVE_URL: " + NORVOFEN_QUERY_RESERVE_URL;
		Tools.showText("setTest: " + s);
		// 获取商品列表
		try {
			// parseProductList only adds entries, so the map is cleared first to drop keys from
			// the previous list.
			mProductList.clear();
			// The HTTP request blocks, so this runs on the caller's thread before the product list
			// is parsed.
			getProductList();
			parseProductList();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.showText("getProductList Failed " + e.getMessage());
		}
		// A Toast has to be shown on the UI thread, so it is posted through the activity.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getActivity(), "Enable Test Model!!!!!!!!!", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void init(final DefaultCallback result) {
		// The error URL is set before the worker thread starts so that failures inside it can be
		// posted.
		String error_url = PropertyUtil.getConfig(getAppContext(),
				"error_post_url", "");
		NorvoFenUtils.setErrorPostUrl(error_url);
		Tools.showText("error_post_url=" + error_url);
		Tools.showText("nowgg init start");
		// Config reads and the product-list request block, so this work runs on a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = "";
				Tools.ShowLog = isDebug();
				try {
					NORVOFEN_PRODUCTLIST_URL = PropertyUtil.getConfig(getAppContext(), "product_list_url", "");
					NORVOFEN_ORDER_URL = PropertyUtil.getConfig(getAppContext(), "order_url", "");
					NORVOFEN_CALLBACK_URL = PropertyUtil.getConfig(getAppContext(), "notify_url", "");
					NORVOFEN_QUERY_RESERVE_URL = PropertyUtil.getConfig(getAppContext(), "query_reserve_url", "");
					productListData = PropertyUtil.getConfig(getAppContext(), "product_list_data", "");
					debugPay = PropertyUtil.getConfig(getAppContext(), "debug_pay", "").equalsIgnoreCase("true");
					debugOrder = PropertyUtil.getConfig(getAppContext(), "debug_order", "");
					publicKey = PropertyUtil.getConfig(getAppContext(), "google_publickey", "");
					publicId = PropertyUtil.getConfig(getAppContext(), "public_id", "");
					// In debug mode productListData keeps the bundled config value; otherwise the
					// server response replaces it.
					if (!debugPay){
						// 获取正式产品列表
						getProductList();
					}
					Tools.showText("publickey=" + publicKey);
					Tools.showText("NORVOFEN_PRODUCTLIST_URL="
							+ NORVOFEN_PRODUCTLIST_URL);
					Tools.showText("NORVOFEN_ORDER_URL=" + NORVOFEN_ORDER_URL);
					Tools.showText("NORVOFEN_CALLBACK_URL=" + NORVOFEN_CALLBACK_URL);
					Tools.showText("NORVOFEN_QUERY_RESERVE_URL=" + NORVOFEN_QUERY_RESERVE_URL);
					Tools.showText("debugPay=" + debugPay);
					Tools.showText("debugOrder=" + debugOrder);
					Tools.showText("productListData=" + productListData);
					// 初始化支付SDK
					Tools.showText("nowgg launch start");
					// This only queues the client setup on the UI thread. The product list below
					// is parsed on this thread, and the setup result reaches result later through
					// the connection listener.
					runOnUi(result);
					boolean done = parseProductList();
					// Returns only when status is 1 and at least one product was read. A status
					// other than 1, an empty list or any exception falls through to code 11 and an
					// error post.
					if (done && !mProductList.isEmpty()){
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					error = e.toString();
				}
				result.onCallback(11, "Init Failed", null);
				NorvoFenUtils.PostErrorMsgToServer("get productList failed \r\n " + error);
			}

			private void runOnUi(final DefaultCallback result) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Builder and client are created on the UI thread, inside the runnable
						// posted by runOnUi.
						builder = BillingClient.newBuilder(getActivity());
						// Initial setup uses type "inapp" and an empty reserve. The callback is
						// whatever mPayCallback holds at this moment.
						purchasesUpdatedListenerExtImp.setType(getActivity(),"inapp",mPayCallback,"");
						mBillingClient = builder.setListener(purchasesUpdatedListenerExtImp)
								.setAppId(publicId)
								.build();
						// The listener needs the client to consume or acknowledge purchases;
						// without it, onPurchasesUpdated returns early.
						purchasesUpdatedListenerExtImp.setBillClient(mBillingClient);
						// A new client is normally not ready, so the connection is started. If it
						// were already ready, no callback would be sent to result from this path.
						if (!mBillingClient.isReady()) {
							//Billing需要执行以下方法来进行内购连接可用的服务
							mBillingClient.startConnection(new BillingClientStateListener() {
								@Override
								//当计费客户端连接完成时的回调函数
								public void onBillingSetupFinished(int responseCode) {
									// Response code 0 is treated as success; any other code
									// reports 11 and posts the code.
									if (responseCode == 0){
										List<String> skuList = new ArrayList<String> ();
										Iterator it =mProductList.keySet().iterator();
										while(it.hasNext()) {
											String productId = mProductList.get(it.next());
											skuList.add(productId);
										}
										try {
											// One query per product type picks up purchases that
											// were never acknowledged. Each query gets its own
											// listener, and exceptions here are logged without
											// failing init.
											queryPurchases("inapp");
											queryPurchases("subs");
										} catch (Exception e) {
											e.printStackTrace();
										}
										// This flag is read only by platformPay, which logs a
										// message when it is false and carries on.
										isGgInitSuccess = true;
										result.onCallback(10, "Init Success", null);
										Tools.showText("nowgg init end");
									}else{
										NorvoFenUtils.PostErrorMsgToServer("Init Failed:" + responseCode);
										result.onCallback(11, "Init Failed", null);
										Tools.showText("result:" + responseCode);
										Tools.showText("nowgg init end");
									}
								}
								@Override
								//当计费客户端断开连接时回调该函数
								public void onBillingServiceDisconnected() {
									// A disconnect reports 11 through the same init callback, even
									// after init has already reported success.
									NorvoFenUtils.PostErrorMsgToServer("onBillingServiceDisconnected");
									result.onCallback(11, "onBillingServiceDisconnected", null);
									Tools.showText("result: onBillingServiceDisconnected");
								}
							});
						}
					}
				});
			}
		}).start();
	}

	private void getProductList() throws Exception {
		// Asks the server for the product list of this package with force=1. The body is stored
		// as-is, and parsing is left to parseProductList.
		String params = "platType=nowgg&force=1&appId=" + getAppContext().getPackageName();
		productListData = FJHttp.request(NORVOFEN_PRODUCTLIST_URL, params, "post");
		Tools.showText("请求商品列表信息 ->> " + NORVOFEN_PRODUCTLIST_URL + "?" + params);
		Tools.showText("get data: " + productListData);
	}

	/**
	 * Throws on text that is not JSON or lacks "status". Example:
	 * {"status":1,"product_list":{"id_7":"sku.a"}} adds id_7 → sku.a and returns true; status 0
	 * returns false and adds nothing.
	 */
	private boolean parseProductList() throws Exception {
		JSONObject dataObject = new JSONObject(productListData);
		if (dataObject.getInt("status") == 1) {
			JSONObject productList = dataObject.getJSONObject("product_list");
			Iterator<String> keys = productList.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// An existing key is overwritten, so repeated calls merge lists and newer values
				// win.
				mProductList.put(key, productList.getString(key));
			}
			Tools.showText("ProductList:" + mProductList);
			return true;
		}
		return false;
	}

	@Override
	public void platformLogin(DefaultCallback result) {
	}
	
	private void startConnection(){
	}

	@Override
	public void createLtOrder(final DefaultCallback result) {
		 // Runs the order request synchronously on the caller's thread and reports 10 on success
		 // or 11 on failure.
		 try {
				Tools.showText("执行 -> createLtOrder");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userid", getNorvofenInfo("LtJoyId"));
				params.put("appId", getNorvofenInfo("LtAppId"));
				params.put("packageName", getAppContext().getPackageName());
				params.put("instantid",  getNorvofenInfo("LtInstantId"));
				params.put("reserve", getNorvofenInfo("LtReserve"));
				params.put("androidId", Tools.getAndroidId(getActivity()));
				params.put("lt_device_id", Device.getid(getActivity()));

				String gameDeviceId = getNorvofenInfo("game_deviceid");
			    // game_deviceid is sent only when it is present.
			    if (!TextUtils.isEmpty(gameDeviceId)){
					params.put("game_deviceid", gameDeviceId);
				}

				  //判断有无读取手机状态权限
                boolean ret = SystemUtil.checkPermission(getActivity(), "android.permission.READ_PHONE_STATE");
    			 // uuid is sent only when the phone-state permission is granted.
    			 if (ret) {
    				 params.put("uuid", Device.getid(getAppContext()));
    			 }

				// plat_data is sent as a JSON string, {"version":"1"}.
				JSONObject plat_data = new JSONObject();
				plat_data.put("version", "1");
				params.put("plat_data", plat_data.toString());
				params.put("advertisingId", getNorvofenInfo("advertisingId")); // 广告ID
				params.put("osType", "android");
				params.put("gameMoney",  getNorvofenInfo("MoneyAmount"));
				params.put("productId",  getNorvofenInfo("ProductId"));
				params.put("chargeId",  getNorvofenInfo("ChargeId"));
				params.put("plat_type", "nowgg");
				params.put("sandbox", "0");
				String response="";
				// In debug mode the configured debugOrder text must itself be JSON with an orderId
				// field.
				if (debugPay) {
					response = debugOrder;
				} else {
					Tools.showText("createLtOrder() ->> request:" + params.toString());
					Tools.showText("创建订单请求 ->> " + NORVOFEN_ORDER_URL + "?"
						+ FJHttp.praseMap(params, "UTF-8"));
					response = FJHttp.request(NORVOFEN_ORDER_URL, params, "post");
					Tools.showText("createLtOrder() ->> rdata:" + response);
				}
				JSONObject rObject = new JSONObject(response);
				// getString throws when orderId is missing, which lands in the catch and reports
				// 11. If that happens, mLtOrderId keeps the previous order's id.
				mLtOrderId = rObject.getString("orderId");
				Tools.showText("ltUserId: " + getNorvofenInfo("LtJoyId"));
				Tools.showText("orderId: " + mLtOrderId);
				// An empty orderId, such as "orderId":"", is rejected here with code 11.
				if (mLtOrderId == null || mLtOrderId.length() <= 0) {
					result.onCallback(11, "Create Order Failed, orderid=0", null);
					NorvoFenUtils.PostErrorMsgToServer("Create Order Failed, orderid=0");
				} else {
					result.onCallback(10, "Create Order Success", null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.onCallback(11, "Create Order Failed", null);
			  	NorvoFenUtils.PostErrorMsgToServer("Create Order Exception:" + e.getMessage());
			}
	}

	@Override
	public void platformPay(final DefaultCallback result) {
		// Failed init does not stop the payment; this only logs a message.
		if (!isGgInitSuccess){
			Tools.showText("nowgg 计费未初始化成功，请检查nowgg计费环境是否正常！");
		}
		Tools.showText("Start nowgg Pay");
        // Stored so the purchase listener and later queries report to this payment's callback.
        mPayCallback = result;
		try {
			String productId = getNorvofenInfo().get("ProductId");
			String skuId = "";
			if (debugPay) {
				skuId = productId;
			} else {
				// Example: ProductId "7" becomes key "id_7". A missing key leaves skuId empty, and
				// it is still passed to the purchase flow.
				String productKey = "id_"+productId;
				if (mProductList.containsKey(productKey)) {
					skuId = mProductList.get(productKey);
				}
			}
			String reserve = getNorvofenInfo().get("LtReserve");
			String productType = getNorvofenInfo().get("ProductType");
			String extraStr = mLtOrderId;
			Tools.showText("extraStr:"+extraStr);
			Tools.showText("pid:"+productId);
			Tools.showText("mProductList:"+skuId);
			Tools.showText("productType:"+productType);
			String type = "inapp";
			// An empty ProductType counts as "0". "0" selects "inapp", and any other value selects
			// "subs".
			if (TextUtils.isEmpty(productType)) {
				productType = "0";
			}
			if (productType.equals("0")) {
				type = "inapp";
			}else{
				type = "subs";
			}
			// The shared listener is reconfigured before launch so this flow's result uses this
			// type, callback and reserve.
			purchasesUpdatedListenerExtImp.setType(getActivity(),type,mPayCallback,reserve);
			purchasesUpdatedListenerExtImp.setBillClient(mBillingClient);
			builder.setListener(purchasesUpdatedListenerExtImp);
			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
					.setSku(skuId)
					.setType(type)
					.setDeveloperPayload(extraStr)
					.build();
			// The return code is only logged. The purchase outcome arrives later in
			// onPurchasesUpdated.
			int responseCode = mBillingClient.launchBillingFlow(getActivity(), flowParams);
			Tools.showText("platformPay responseCode:" + responseCode);
		} catch (Exception e) {
			// Exceptions are posted to the error URL only; result is not called here.
			e.printStackTrace();
			NorvoFenUtils.PostErrorMsgToServer("Pay Exception:" + e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns path unchanged when external storage is not mounted or when path already starts with
	 * the storage root. Otherwise the root is prefixed, so "a/b.txt" with root "/sdcard" becomes
	 * "/sdcard/a/b.txt".
	 */
	private static String getExternalStoragePath(String path) {
		// 外部存储不可用
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return path;
		}
		String storagePath = Environment.getExternalStorageDirectory().getPath();

        if (path.startsWith(storagePath)) {
			return path;
		}
		return storagePath + File.separator + path;
	}


	@Override
	public void ltuserLogin(DefaultCallback result) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void switchAccount() {
	}

	/**
	 * Consume and acknowledge helpers inherited by both purchase listeners. Both are called from
	 * worker threads and post the billing call to the activity's UI thread.
	 */
	public static class QueryFunc {

		/**
		 * Consumes a one-time purchase. The response listener reports 20 or 21 together with
		 * reserve, and exceptions are only posted to the error URL.
		 */
		public void consumeAsync( final Activity activity, final BillingClient billingClient,
								  final Purchase purchase, final DefaultCallback defaultCallback, final String reserve) {
			Tools.showText("Start nowgg Consume");
			activity.runOnUiThread(new Runnable() {public void run() {
				try {
					// Consume the purchase async
					String purchaseToken = purchase.getPurchaseToken();
					ConsumeResponseListenerExtImp consumeResponseListenerExt = new ConsumeResponseListenerExtImp();
					consumeResponseListenerExt.setPurchase(purchase,reserve);
					consumeResponseListenerExt.setCallBack(defaultCallback);
					billingClient.consumeAsync(purchaseToken,consumeResponseListenerExt);
				} catch (Exception e) {
					e.printStackTrace();
					NorvoFenUtils.PostErrorMsgToServer("Consume Exception:" + e.getMessage());
				}
				// Logged after the consume call is queued, before its outcome is known.
				Tools.showText("Purchase:" + purchase.toString());
			}});
		}

		/**
		 * Acknowledges a subscription purchase the same way consumeAsync consumes one, and reports
		 * through AcknowledgeResponseListenerExtImp.
		 */
		public void acknowledgeSubsProcess( final Activity activity,final BillingClient billingClient,
											final Purchase purchase,final  DefaultCallback defaultCallback,
											final String reserve ){
			Tools.showText("Start nowgg subs");
			activity.runOnUiThread(new Runnable() {public void run() {
				try {
					// acknowledgePurchase the purchase async
					String purchaseToken = purchase.getPurchaseToken();
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchaseToken)
									.build();
					AcknowledgeResponseListenerExtImp acknowledgeResponseListenerExt = new AcknowledgeResponseListenerExtImp();
					acknowledgeResponseListenerExt.setPurchase(purchase,reserve);
					acknowledgeResponseListenerExt.setCallBack(defaultCallback);
					billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResponseListenerExt);
				} catch (Exception e) {
					e.printStackTrace();
					NorvoFenUtils.PostErrorMsgToServer("Acknowledge Exception:" + e.getMessage());
				}
				Tools.showText("Purchase:" + purchase.toString());
			}});
		}
	}

	/**
	 * Does nothing when the client is missing or not ready. Each call builds a new listener with
	 * an empty reserve, so that listener asks the server for the reserve of each order.
	 */
	private void queryPurchases(String type){
		// If the billing client is connected, check whether the user has any previous purchases
		// that haven't been handled yet.
		if (mBillingClient!=null && mBillingClient.isReady()){
			QueryPurchasesParams.Builder builder =
					QueryPurchasesParams.newBuilder().setProductType(type);
			QueryPurchasesParams queryPurchasesParams = builder.build();
			QueryPurchasesListenerImp queryPurchasesListenerImp = new QueryPurchasesListenerImp();
			// mPayCallback may still be null during init. The consume and acknowledge listeners
			// skip the callback when it is null.
			queryPurchasesListenerImp.setType(getActivity(),type,mPayCallback,"");
			queryPurchasesListenerImp.setBillClient(mBillingClient);
			mBillingClient.queryPurchasesAsync(queryPurchasesParams,queryPurchasesListenerImp);
		}
	}

	/**
	 * Both setters must be called before the billing callback arrives; a listener without a client
	 * returns early.
	 */
	public static interface QueryBase {
		public void setType(Activity ac, String productType,
							DefaultCallback defaultCallback, String reserve);
		public void setBillClient(BillingClient billClient);
	}

	public static interface QueryPurchasesListener extends PurchasesResponseListener,QueryBase {
	}

	public static class QueryPurchasesListenerImp   extends QueryFunc implements QueryPurchasesListener {
		private String type  = "inapp";
		private BillingClient billingClient = null;
		private DefaultCallback defaultCallback = null;
		private String reserve;
		private Activity activity;
		@Override
		public void setType(Activity ac, String productType,
				DefaultCallback defaultCallback, String reserve) {
			this.activity = ac;
			this.type = productType;
			this.defaultCallback = defaultCallback;
			this.reserve = reserve;
		}

		@Override
		public void setBillClient(BillingClient billClient) {
			this.billingClient = billClient;
		}

		@Override
		public void onQueryPurchasesResponse(BillingResult billingResult, final List<Purchase> purchases) {
			// Without a client nothing can be consumed, so the response is dropped.
			if (billingClient == null) {
				return;
			}
			boolean done = billingResult.getResponseCode() == 0;
			String msg = billingResult.getDebugMessage();
			if (!done) {
				Log.e("NorvofenAdapter", "Failed to query inventory: " + msg);
				Tools.showText("Failed to query inventory: " + msg);
				return;
			}
			Tools.showText("Query inventory was successful.");

			// A worker thread is used because the reserve lookup and the notify post block on
			// HTTP.
			if (purchases != null && !purchases.isEmpty()) {
				//异步处理
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							for (final Purchase purchase : purchases) {
								// Purchases that are already acknowledged are skipped entirely.
								if (!purchase.isAcknowledged()) {
									// With no reserve, the developer payload (the order id sent by
									// platformPay) is used to ask the server for it. Once a lookup
									// succeeds, the field keeps that value, so later purchases in
									// this loop reuse it without another lookup.
									if (TextUtils.isEmpty(reserve)) {
										try {
											String orderid = purchase.getDeveloperPayload();
											if (!TextUtils.isEmpty(orderid)) {
												HashMap<String, String> reqData = new HashMap<String, String>();
												reqData.put("orderid", orderid);
												String reuslt = FJHttp.request(NORVOFEN_QUERY_RESERVE_URL, reqData, "post");
												JSONObject resultObject = new JSONObject(reuslt);
												// status is compared as text, so both 1 and "1"
												// match.
												if (resultObject.get("status").toString().equals("1")){
													reserve = resultObject.get("reserve").toString();
												}
											}
										} catch (Exception e) {
											// A failed lookup is ignored, and the purchase is
											// still posted and processed.
											e.printStackTrace();
										}
									}


									// The server's reply is logged but not checked; consume or
									// acknowledge follows regardless of it.
									HashMap<String, String> reqData = new HashMap<String, String>();
									reqData.put("item_type", type);
									reqData.put("purchase", purchase.getOriginalJson());
									reqData.put("signature", purchase.getSignature());
									Tools.showText("mGotInventoryListener post map= " + reqData);
									String result = FJHttp.request(NORVOFEN_CALLBACK_URL, reqData, "post");
									Tools.showText("mGotInventoryListener  reset orders post reqData result " + result);
									// Only "inapp" and "subs" lead to further handling; any other
									// type just posts the purchase.
									if (type.equals("inapp")) {
										consumeAsync(activity,billingClient,purchase,defaultCallback,reserve);
									} else if (type.equals("subs")) {
										acknowledgeSubsProcess(activity,billingClient,purchase,defaultCallback,reserve);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							NorvoFenUtils.PostErrorMsgToServer("Init Game Consume Exception:" + e.getMessage());
						}
					}
				}).start();
			}
		}

	}

	/**
	 * Purchase and reserve come from this setter, and the callback from CallBackBase, so a
	 * response listener needs both calls before the billing call.
	 */
	public static interface PurchasesBase {
		public void setPurchase(Purchase purchase,String reserve);
	}

	public static interface CallBackBase {
		public void setCallBack(DefaultCallback defaultCallback);
	}

	public static interface AcknowledgeResponseListenerExt extends AcknowledgePurchaseResponseListener,PurchasesBase,CallBackBase{
	}

	public static class AcknowledgeResponseListenerExtImp implements AcknowledgeResponseListenerExt {
		private Purchase purchase;
		private DefaultCallback mPayCallback;
		private String reserve;
		@Override
		public void setPurchase(Purchase purchase,String reserve) {
			this.purchase = purchase;
			this.reserve = reserve;
		}

		@Override
		public void setCallBack(DefaultCallback defaultCallback) {
			this.mPayCallback = defaultCallback;
		}

		@Override
		public void onAcknowledgePurchaseResponse(int responseCode) {
			// Code 0 reports 20, and any other code reports 21 and posts an error. Both pass
			// reserve as the third argument.
			boolean successed = responseCode == 0;
			// setPurchase must have been called first, because purchase is dereferenced here.
			Tools.showText("Acknowledge purchase:" + purchase.toString());
			Tools.showText("Acknowledge finished. billingResult: "
					+ responseCode + ", msg: ");
			Tools.showText("reserve:" + reserve);
			if (!successed) {
				if (mPayCallback != null) {
					mPayCallback.onCallback(21, "acknowledge subs Failed",reserve);
				}
				NorvoFenUtils.PostErrorMsgToServer("acknowledge subs Failed:"+"");
			}else{
				if (mPayCallback != null) {
					mPayCallback.onCallback(20, "acknowledge subs Success",reserve);
				}
			}
		}
	}

	public static interface ConsumeResponseListenerExt extends ConsumeResponseListener,PurchasesBase,CallBackBase {
	}

	public static class ConsumeResponseListenerExtImp implements ConsumeResponseListenerExt {
		private Purchase purchase;
		private DefaultCallback defaultCallback;
		private String reserve;

		@Override
		public void setPurchase(Purchase purchase,String reserve) {
			this.purchase = purchase;
			this.reserve = reserve;
		}

		@Override
		public void setCallBack(DefaultCallback defaultCallback) {
			this.defaultCallback = defaultCallback;
		}

		@Override
		public void onConsumeResponse(int responseCode, String purchaseToken) {
			// Same mapping as acknowledge: 0 reports 20 and anything else reports 21, with reserve
			// as the third argument.
			boolean successed = responseCode == 0;
			Tools.showText("Consume purchase:" + purchase.toString());
			Tools.showText("Consumption finished. billingResult: "
					+ responseCode + ", msg: " + "" + ", purchaseToken: "
					+ purchaseToken);
			Tools.showText("reserve:" + reserve);
			if(!successed){
				if (defaultCallback != null) {
					defaultCallback.onCallback(21, "Consume item failed",reserve);
				}
				NorvoFenUtils.PostErrorMsgToServer("Consume item failed:"+"");
			}else{
				if (defaultCallback != null) {
					defaultCallback.onCallback(20, "Consume item success",reserve);
				}
			}
		}
	}

	public static interface PurchasesUpdatedListenerExt extends PurchasesUpdatedListener,QueryBase {

	}

	public static class PurchasesUpdatedListenerExtImp  extends QueryFunc implements PurchasesUpdatedListenerExt {
		private BillingClient billingClient = null;
		private String type = "inapp";
		private Activity activity;
		private DefaultCallback defaultCallback = null;
		private String reserve;
		@Override
		public void setType(Activity ac, String productType,
				DefaultCallback defaultCallback, String reserve) {
			this.activity = ac;
			this.type = productType;
			this.defaultCallback = defaultCallback;
			this.reserve = reserve;
		}

		@Override
		public void setBillClient(BillingClient billClient) {
			this.billingClient = billClient;
		}

		@Override
		public void onPurchasesUpdated(final int responseCode, final List<Purchase> purchases) {
			boolean done = responseCode == 0
					&& purchases != null;
			Tools.showText("result=" + responseCode + "|");
			// Before setBillClient is called, results are dropped without any callback.
			if (billingClient == null) {
				return;
			}
			// A failure posts the response code and reports 21 with the current reserve.
			if (!done) {
				HashMap<String, String> params = new HashMap<String,String>();
				params.put("Response", String.valueOf(responseCode));
				params.put("Message", "");
				Tools.showText("map=" + params);
				NorvoFenUtils.PostErrorMsgToServer(params);
				if (defaultCallback != null) {
					defaultCallback.onCallback(21, "Pay failed",reserve);
				}
				return;
			}
			// A worker thread is used because each purchase is posted to the server synchronously.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
							for (final Purchase purchase : purchases) {
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("item_type", type);
								params.put("purchase", purchase.getOriginalJson());
								params.put("signature", purchase.getSignature());
								params.put("Response", String.valueOf(responseCode));
								params.put("Message", "");
								Tools.showText("mPurchaseFinishedListener post map= " + params);
								String result = FJHttp.request(NORVOFEN_CALLBACK_URL, params, "post");
								Tools.showText("mPurchaseFinishedListener post reqData result " + result);
								// A null or empty server reply skips this purchase, leaving it
								// unconsumed or unacknowledged.
								if (result == null || "".equals(result)) {
									continue;
								}
								if (type.equals("inapp")) {
									consumeAsync(activity, billingClient, purchase, defaultCallback,reserve);
								}else if (type.equals("subs")){
									// One-time items are always consumed after a reply;
									// subscriptions are acknowledged only if not already
									// acknowledged.
									if (!purchase.isAcknowledged()) {
										acknowledgeSubsProcess(activity, billingClient, purchase, defaultCallback,reserve);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							NorvoFenUtils.PostErrorMsgToServer("Consume Exception2:" + e.getMessage());
					}
				}
			}).start();
		}

	}

	@Override
	public void extension(String event, String args, DefaultCallback result) {
        super.extension(event, args, result);
	}

	/**
	 * RSA signature checks for purchase JSON. The public key is Base64-encoded X.509 data.
	 */
	public static class Security
	{

		private static final String TAG = "IABUtil/Security";

		private static final String KEY_FACTORY_ALGORITHM = "RSA";
		/**
		 * The default algorithm; the other one is chosen only for the single store-type string
		 * checked in verify.
		 */
		private static final String SIGNATURE_ALGORITHM_DEFAULT = "SHA1withRSA";
		private static final String SIGNATURE_ALGORITHM_HUAWEI = "SHA256withRSA";

		/**
		 * Verifies that the data was signed with the given signature and
		 * returns true if it was. The data is in JSON format and contains the
		 * purchase order information.
		 *
		 * @param base64PublicKey
		 *            the base64-encoded public key to use for verifying.
		 * @param signedData
		 *            the signed JSON string (signed, not encrypted)
		 * @param signature
		 *            the signature for the data, signed with the private key
		 */
		public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature, String storeType)
				throws IOException
		{
			// Empty data, key or signature returns false before any key parsing.
			if(TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
					TextUtils.isEmpty(signature))
			{
				BillingHelper
						.logWarn(TAG, "Purchase verification failed: missing data.");
				return false;
			}

			// An invalid key spec throws IOException out of this method instead of returning
			// false.
			PublicKey key = generatePublicKey(base64PublicKey);
			return verify(key, signedData, signature, storeType);
		}

		/**
		 * Generates a PublicKey instance from a string containing the
		 * Base64-encoded public key.
		 *
		 * @param encodedPublicKey
		 *            Base64-encoded public key
		 * @throws IOException
		 *             if the key specification is invalid
		 */
		public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException
		{
			try
			{
				byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
				KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
				// The decoded bytes must form an X.509 SubjectPublicKeyInfo structure for an RSA
				// key.
				return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
			}
			catch(NoSuchAlgorithmException e)
			{
				// "RSA" is guaranteed to be available.
				throw new RuntimeException(e);
			}
			catch(InvalidKeySpecException e)
			{
				String msg = "Invalid key specification: " + e;
				BillingHelper.logWarn(TAG, msg);
				throw new IOException(msg);
			}
		}

		/**
		 * Verifies that the signature from the server matches the computed
		 * signature on the data. Returns true if the data is correctly signed.
		 *
		 * @param publicKey
		 *            public key associated with the developer account
		 * @param signedData
		 *            signed data from server
		 * @param signature
		 *            server signature
		 * @return true if the data and signature match
		 */
		public static boolean verify(PublicKey publicKey, String signedData, String signature, String storeType)
		{
			byte[] signatureBytes;
			try
			{
				// Malformed Base64 in the signature gives false rather than an exception.
				signatureBytes = Base64.decode(signature, Base64.DEFAULT);
			}
			catch(IllegalArgumentException e)
			{
				BillingHelper.logWarn(TAG, "Base64 decoding failed.");
				return false;
			}

			try
			{
				// storeType must not be null. One store-type value selects SHA256withRSA, and
				// every other value selects SHA1withRSA.
				Signature signatureAlgorithm = Signature.getInstance(storeType.equals("huawei")
						? SIGNATURE_ALGORITHM_HUAWEI : SIGNATURE_ALGORITHM_DEFAULT);
				signatureAlgorithm.initVerify(publicKey);
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				signatureAlgorithm.update(signedData.getBytes());
				if(!signatureAlgorithm.verify(signatureBytes))
				{
					BillingHelper.logWarn(TAG, "Signature verification failed.");
					return false;
				}
				return true;
			}
			catch(NoSuchAlgorithmException e)
			{
				// A missing algorithm is rethrown unchecked, while key and signature errors below
				// only log and return false.
				throw new RuntimeException(e);
			}
			catch(InvalidKeyException e)
			{
				BillingHelper.logWarn(TAG, "Invalid key specification.");
			}
			catch(SignatureException e)
			{
				BillingHelper.logWarn(TAG, "Signature exception.");
			}
			return false;
		}
	}

	/**
	 * Two store types skip signature verification and count as valid. All others are checked
	 * against the static publicKey, and a bad signature returns false.
	 */
	public static boolean  verifyValidPurchase(BillingClient billingClient, Purchase purchase){
		// Do signature verification here.
		boolean isValid = true;
		if (!billingClient.getStoreType().equals("xiaomi")
				&& !billingClient.getStoreType().equals("samsung")){
			isValid = verifyValidSignature(billingClient,purchase.getOriginalJson(), purchase.getSignature());
		}
		if (!isValid) {
			Log.i("NorvofenAdapter", "Got a purchase: " + purchase
					+ "; but signature is bad. Skipping...");
			return false;
		}
		return true;
	}

	/**
	 * An IOException from key parsing is logged and treated as an invalid signature.
	 */
	private static boolean  verifyValidSignature(BillingClient billingClient, String signedData, String signature) {
		try {
			return Security.verifyPurchase(publicKey, signedData, signature,billingClient.getStoreType());
		} catch (IOException e) {
			Log.e("NorvofenAdapter", "Got an exception trying to validate a purchase: " + e);
			return false;
		}
	}
}
