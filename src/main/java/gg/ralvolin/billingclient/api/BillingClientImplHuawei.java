/*
 * Adapts the HMS in-app purchase client to the BillingClient interface. startConnection creates an
 * IapClient and checks the store environment, setting the ready flag that isFeatureSupported,
 * launchBillingFlow and the product queries check first. launchBillingFlow records a purchase-init
 * event and asks the store for a purchase intent. It then starts ProxyBillingActivity with that
 * intent and a ResultReceiver, and the receiver verifies the returned signature with CipherUtil
 * before reporting to the listener. Product queries turn ProductInfo into SkuDetails or
 * ProductDetails and cache them by id, so the stats fields built later can look up currency and
 * amount. consumeAsync reads the flow params, payment identifier and order id left by the most
 * recent purchase.
 */
package gg.ralvolin.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import gg.ralvolin.billingclient.util.BillingHelper;

import java.io.UnsupportedEncodingException;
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
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private, and it keeps only the application context, so an instance can outlive the
 * Activity that starts a purchase.
 */
class BillingClientImplHuawei extends BillingClient {

    private static final String TAG = "BillingClientImplHuawei";

    /**
     * Request code of the PendingIntent that wraps the store's purchase intent. PendingIntents
     * with the same request code and equal intents are treated as one, and FLAG_UPDATE_CURRENT
     * then replaces the extras of the existing one.
     */
    public static final int REQ_CODE_BUY = 4002;

    /**
     * Passed to startResolutionForResult when the store reports that no account is signed in;
     * nothing in this class receives the result of that request.
     */
    public static final int REQ_CODE_LOGIN = 2001;

    /**
     * Set by the purchase receiver from the first purchase of a successful result, and read only
     * by the stats fields in consumeAsync.
     */
    private String mOrderId;

    /**
     * Base64 X.509 public key that CipherUtil.doCheck uses for every signature check in this
     * class: owned purchases, purchase results and deliverProduct.
     */
    private static final String pubKey = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAgThdq71qVcSGdvUlEDXBARGGqeoAIy3f7/gN2l4252V9UzRD/zEGpKejtjOMBNA1W612EFXF7EkkJXFSD6doxkz/vioNkRAXoke3m8MWt18PSxcir3QaDsJqJjydwMkFVEsgAl43UJAdPmrDM+oEG7EQJgN97rRTHVLf0IyQ4MyOKdv2+6GUWDeCLvtL09sYSnxvzGYugHij1YhqoQlqnk45SffIT7yCqx/vE931WuXOuMpm3EHIACB4+TXDIei/l+1zq/xLd147BJhMJcytMjJmTRJeWv90065yVBTS/ULC4e932hEgyxsW7jKhveEzE+2/T92YCGWszbrCHpZG4fPfYYzTo+sceNcE85CCkxfUy8ZJaW+EbYUD09uLtw73u+/JQMsy97mQpsqqX+QYQmqsUsoUqSpZQB2efnRD22eu4OS9WAvphVQpZ5AJmK++T25c4MoPvxCxfwbZb9J6OvrBqSIA6a3UTJbfdbZkRHzhHRZse/yYlZmfKMq+gTa3AgMBAAE=";

    // Context, evtl. Application
    private final Context mContext;

    /**
     * Taken from the application context and only reported through the stats field objects.
     */
    private final String mPackageName;

    /**
     * The caller's app id, reported in stats; the id read from the AGConnect configuration in the
     * constructor is only logged and never replaces it.
     */
    private final String mAppId;

    /**
     * Receives results from launchBillingFlow's failure path and from deliverProduct, while the
     * purchase receiver asks mBroadcastManager for its listener; the constructor gives both the
     * same listener.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener;

    // IapClient
    private IapClient mIapClient;

    // SKU ID 별 SkuDetails 매핑 정보
    private final HashMap<String, SkuDetails> mSkuMap = new HashMap<>();

    /**
     * Filled by queryProductDetailsAsync, with later results for an id replacing earlier ones, and
     * passed to BillingHelper next to mSkuMap for currency and amount lookups.
     */
    private final HashMap<String, ProductDetails> mProductDetailsMap = new HashMap<>();

    /**
     * Holds the purchases listener for the receiver and is destroyed in endConnection.
     */
    private final BillingBroadcastManager mBroadcastManager;

    /**
     * Params of the most recent launchBillingFlow call, kept so that consumeAsync's stats can
     * report the sku, currency and amount of that purchase.
     */
    private BillingFlowParams mBillingFlowParams;

    /**
     * Volatile, so a value written in an isEnvReady task callback is seen by whichever thread
     * later calls isReady or getConnectionState.
     */
    private volatile boolean mIsEnvReady;

    /**
     * A fresh random UUID for each launchBillingFlow call; the init event and the later success
     * event both report it, so the two can be matched.
     */
    private String mUniquePaymentIdentifier;

    /**
     * Every context-derived field uses the application context, so no Activity is retained. The
     * configured app_id is read only to log it.
     */
    public BillingClientImplHuawei(Context context, String appId, PurchasesUpdatedListener listener) {
        mPackageName = context.getApplicationContext().getPackageName();
        mContext = context.getApplicationContext();
        mAppId = appId;
        mPurchasesUpdatedListener = listener;
        mBroadcastManager = new BillingBroadcastManager(context.getApplicationContext(), listener);
        String configuredAppId = AGConnectInstance.getInstance().getOptions().getString("client/app_id");
        Log.i("rhk", "current app id: " + configuredAppId);
    }

    /**
     * Returns -1 while not ready. The five listed features return -2, and any other name returns 5
     * after a warning; for example "subscriptions" gives -2 and "foo" gives 5.
     */
    @Override
    public int isFeatureSupported(String feature) {
        Log.d(TAG, "isFeatureSupported() called with: feature = [" + feature + "]");
        // 연결 상태 확인
        if (!isReady()) {
            return -1;
        }

        // A string switch on a null feature throws NullPointerException, so callers must pass a
        // name.
        switch (feature) {
            case "inAppItemsOnVr":
            case "priceChangeConfirmation":
            case "subscriptionsUpdate":
            case "subscriptions":
            case "subscriptionsOnVr":
                return -2;
        }

        BillingHelper.logWarn(TAG, "Unsupported feature: " + feature);
        return 5;
    }

    @Override
    public boolean isReady() {
        Log.d(TAG, "isReady() called");
        // Reflects only the last isEnvReady outcome. endConnection does not reset it, so after
        // disconnecting this can still return true while getConnectionState returns 3.
        return mIsEnvReady;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        Log.d(TAG, "startConnection() called with: listener = [" + listener + "]");

        // With no context, setup reports -1 at once and no IapClient is created.
        if (mContext == null) {
            listener.onBillingSetupFinished(-1);
            return;
        }

        // IapClient 초기화
        mIapClient = Iap.getIapClient(mContext);
        // The flag is set before the listener is told, so a listener that calls isReady or
        // launchBillingFlow from inside onBillingSetupFinished already sees the client as ready.
        mIapClient.isEnvReady().addOnSuccessListener(isEnvReadyResult -> {
            mIsEnvReady = true;
            listener.onBillingSetupFinished(0);
        }).addOnFailureListener(e -> {
            // On failure the listener gets -1 and then a disconnect callback. Status 60050 and
            // 60054 are only logged and do not change the code that is reported.
            mIsEnvReady = false;
            listener.onBillingSetupFinished(-1);
            listener.onBillingServiceDisconnected();
            if (e instanceof IapApiException) {
                IapApiException apiException = ((IapApiException) e);
                Status status = apiException.getStatus();
                if(status.getStatusCode() == 60050) {
                    Log.i(TAG, "startConnection#addOnFailureListener: The HUAWEI ID is not signed in.");
                } else if(status.getStatusCode() == 60054) {
                    Log.i(TAG, "The service area of the signed-in HUAWEI ID is not a " +
                            "country or region where IAP is available.");
                }
            } else {
                Log.e(TAG, "other exception");
            }
        });
    }

    @Override
    public void endConnection() {
        Log.d(TAG, "endConnection() called");
        try {
            // Any exception from destroy is swallowed, so mIapClient is still cleared even if
            // teardown fails.
            mBroadcastManager.destroy();
        } catch (Exception ignore) {
            //Ignore
        }
        // With the client gone, launchBillingFlow returns -1 and both product queries return
        // without calling their listeners.
        mIapClient = null;
    }

    /**
     * Returns 0 once the request has been sent; the outcome reaches a listener later, either from
     * the failure mapping here or from mOnPurchaseFinishedReceiver after the store screen closes.
     */
    @Override
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow() called with: activity = [" + activity + "], params = [" + params + "]");
        // 연결 상태 확인
        if (!isReady()) {
            return -1;
        }
        if (mIapClient == null) {
            return -1;
        }

        // Runs before any state changes. An unsupported sku type throws here, so no payment id is
        // made and no event is recorded.
        final int priceType = convertToProductType(params.getSkuType());
        mUniquePaymentIdentifier = UUID.randomUUID().toString();
        mBillingFlowParams = params;
        // The getters are evaluated lazily by BillingHelper. Currency and amount come from the
        // caches filled by querySkuDetailsAsync and queryProductDetailsAsync, so querying the
        // product before launching supplies them.
        BillingHelper.OrderManagerStatsFields paymentInitStatsFields = new BillingHelper.OrderManagerStatsFields() {
            @Override
            public String getPackageName() {
                return mPackageName;
            }

            @Override
            public String getAppId() {
                return mAppId;
            }

            @Override
            public String getCurrencyCode() {
                return BillingHelper.getCurrencyCode(mSkuMap, params, mProductDetailsMap);
            }

            @Override
            public String getOrderAmount() {
                return BillingHelper.getOrderAmount(mSkuMap, params, mProductDetailsMap);
            }

            @Override
            public String getSellerGoodsId() {
                return params.getSku();
            }

            @Override
            public String getUniquePaymentIdentifier() {
                return mUniquePaymentIdentifier;
            }

            @Override
            public String getStoreType() {
                return "huawei";
            }
        };
        // Recorded before the store is asked, so the init event exists even when creating the
        // purchase intent fails.
        BillingHelper.recordMultiStoreEvent("MultistorePurchaseInit", BillingHelper.getMultiStorePaymentInitParams(paymentInitStatsFields));

        mIapClient.createPurchaseIntent(createPurchaseIntentReq(priceType, params.getSku())).addOnSuccessListener(result -> {
            // 성공적으로 조회가 완료되었을 경우 해당 intent 를 이용하여 구매절차를 시작하면 됨.
            if (result == null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(6, null);
                return;
            }
            Status status = result.getStatus();
            if (status == null) {
                Log.e(TAG, "status is null");
                mPurchasesUpdatedListener.onPurchasesUpdated(6, null);
                return;
            }

            // 런칭을 위해서 Intent 를 꺼내서 사용함
            if (status.hasResolution()) {
                // ProxyBillingActivity receives the store's resolution intent wrapped in a
                // PendingIntent, along with the receiver that will get the result, so the purchase
                // outcome returns to this client rather than to the caller's Activity.
                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                intent.putExtra("result_receiver", mOnPurchaseFinishedReceiver);
                // FLAG_IMMUTABLE gives the PendingIntent the explicit mutability that Android 12
                // and later require.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, REQ_CODE_BUY, status.getResolutionIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                intent.putExtra("BUY_INTENT", pendingIntent);
                activity.startActivity(intent);
            } else {
                // When there is no resolution, only a log entry is written and no listener is
                // called.
                Log.e(TAG, "intent is null");
            }
        }).addOnFailureListener(e -> {
            // 호출이 실패하였을 경우.
            if (e instanceof IapApiException) {
                // Store status codes are mapped to listener codes. For example, 60000 gives 1 and
                // 60051 gives 7; a code not listed, or an exception that is not an
                // IapApiException, gives 6.
                IapApiException apiException = (IapApiException) e;
                int statusCode = apiException.getStatusCode();
                switch (statusCode) {
                    case 60005:
                        // 네트워크 오류입니다
                        mPurchasesUpdatedListener.onPurchasesUpdated(2, null);
                        break;
                    case 60000:
                        // 사용자가 결제를 취소했습니다.
                        mPurchasesUpdatedListener.onPurchasesUpdated(1, null);
                        break;
                    case 60001:
                        // 파라미터 오류입니다.
                        mPurchasesUpdatedListener.onPurchasesUpdated(5, null);
                        break;
                    case 60050:
                        // 구매에 사용할 수 있는 화웨이 ID가 없습니다.
                    {
                        // A missing signed-in account does not notify the listener. If the status
                        // carries a resolution, the store's sign-in screen is started on the
                        // caller's Activity.
                        if (apiException.getStatus().hasResolution()) {
                            try {
                                apiException.getStatus().startResolutionForResult(activity, REQ_CODE_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                                Log.e(TAG, exp.getMessage());
                            }
                        } else {
                            Log.e(TAG, "intent is null");
                        }
                    }
                    break;
                    case 60051:
                        // 이미 소유한 상품입니다.
                        mPurchasesUpdatedListener.onPurchasesUpdated(7, null);
                        // The refresh passes a null listener, so queryPurchasesAsync sends the
                        // owned-purchases request and its callbacks return without reporting
                        // anything.
                        queryPurchasesAsync(null, null);
                        break;
                    case 60052:
                        // 소유되지 않은 상품입니다.
                        mPurchasesUpdatedListener.onPurchasesUpdated(8, null);
                        break;
                    case 60053:
                        // 이미 소비된 상품입니다.
                        mPurchasesUpdatedListener.onPurchasesUpdated(6, null);
                        break;
                    case 60054:
                        // 주문이 거부된 지역입니다.
                        mPurchasesUpdatedListener.onPurchasesUpdated(-2, null);
                        break;
                    default:
                        mPurchasesUpdatedListener.onPurchasesUpdated(6, null);
                        break;
                }
            } else {
                Log.e(TAG, "createPurchaseIntent, exception: " + e.getMessage());
                mPurchasesUpdatedListener.onPurchasesUpdated(6, null);
            }
        });
        return 0;
    }

    /**
     * Before the client is ready this returns without calling the listener. The store request
     * always uses the consumable price type, whatever type the params name.
     */
    @Override
    public void querySkuDetailsAsync(SkuDetailsParams skuDetailsParams,
                                     SkuDetailsResponseListener listener) {
        Log.d(TAG, "querySkuDetailsAsync() called with: params = [" + skuDetailsParams + "], listener = [" + listener + "]");
        // 연결 상태 확인
        if (mIapClient == null || !isReady()) {
            return;
        }

        // Output follows this order. Ids the store does not return are left out, so asking for [a,
        // b] when only b comes back yields [b], and an id that is listed twice yields two entries.
        final List<String> productIds = skuDetailsParams.getSkusList();
        ProductInfoReq req = new ProductInfoReq();
        // priceType: 0: consumable, 1: non-consumable, 2: auto-renewing subscription, 3: non-auto-renewing subscription
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        req.setProductIds(productIds);
        mIapClient.obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // 상품 정보 획득 성공. 상품 정보가 result.getProductInfoList()로 전달됨
                Log.d(TAG, "onSuccess() called with: result = [" + result + "]");
                if (result == null) {
                    Log.e(TAG, "obtainProductInfo, result is null");
                    listener.onSkuDetailsResponse(6, null);
                    return;
                }

                final List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
                for (final String productId : productIds) {
                    if (result.getProductInfoList() != null) {
                        for (ProductInfo productInfo : result.getProductInfoList()) {
                            if (productInfo.getProductId().equals(productId)) {
                                try {
                                    JSONObject skuJson = new JSONObject();
                                    skuJson.put("productId", productInfo.getProductId());
                                    // Any price type other than consumable or non-consumable is
                                    // labelled "subs"; both one-time types become "inapp".
                                    skuJson.put("type", productInfo.getPriceType() != IapClient.PriceType.IN_APP_CONSUMABLE && productInfo.getPriceType() != IapClient.PriceType.IN_APP_NONCONSUMABLE ? "subs" : "inapp");
                                    skuJson.put("price", productInfo.getPrice());
                                    skuJson.put("price_amount_micros", productInfo.getMicrosPrice());
                                    skuJson.put("price_currency_code", productInfo.getCurrency());
                                    skuJson.put("title", productInfo.getProductName());
                                    skuJson.put("description", productInfo.getProductDesc());
                                    skuJson.put("rewardToken", false);
                                    // Each SkuDetails is built from this JSON with the store tag
                                    // and cached by sku, replacing an earlier entry. A
                                    // JSONException skips only that product.
                                    SkuDetails skuDetails = new SkuDetails(skuJson.toString(), "huawei");
                                    mSkuMap.put(skuDetails.getSku(), skuDetails);
                                    skuDetailsList.add(skuDetails);
                                } catch (JSONException e) {
                                    Log.e(TAG, "obtainProductInfo, JSONException: " + e.getMessage());
                                }
                            }
                        }
                    }
                }
                // Success is reported with 0 even when no requested id matched, so an empty list
                // is a possible successful result.
                listener.onSkuDetailsResponse(0, skuDetailsList);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "obtainProductInfo, fail, " + e);
                listener.onSkuDetailsResponse(6, null);
            }
        });
    }

    /**
     * Records the purchase-success event before asking the store to consume, so the event is sent
     * whether or not consumption succeeds. Its fields come from the last launchBillingFlow and the
     * last purchase result.
     */
    @Override
    public void consumeAsync(final String purchaseToken,
                             final ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync() called with: purchaseToken = [" + purchaseToken + "], listener = [" + listener + "]");

        BillingHelper.PurchaseSuccessStatsFields purchaseSuccessStatsFields = new BillingHelper.PurchaseSuccessStatsFields() {
            @Override
            public String getPurchaseToken() {
                return purchaseToken;
            }

            @Override
            public String getPackageName() {
                return mPackageName;
            }

            @Override
            public String getAppId() {
                return mAppId;
            }

            @Override
            public String getCurrencyCode() {
                return BillingHelper.getCurrencyCode(mSkuMap, mBillingFlowParams, mProductDetailsMap);
            }

            @Override
            public String getOrderAmount() {
                return BillingHelper.getOrderAmount(mSkuMap, mBillingFlowParams, mProductDetailsMap);
            }

            @Override
            public String getSellerGoodsId() {
                return mBillingFlowParams.getSku();
            }

            @Override
            public String getUniquePaymentIdentifier() {
                return mUniquePaymentIdentifier;
            }

            @Override
            public String getOrderNo() {
                return mOrderId;
            }

            @Override
            public String getStoreType() {
                return "huawei";
            }
        };
        BillingHelper.recordMultiStorePurchaseSuccess(purchaseSuccessStatsFields);

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        req.setDeveloperChallenge("testConsume");
        mIapClient.consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // 소비성 제품이 성공적으로 소비되었습니다.
                Log.d(TAG, "onSuccess() called with: result = [" + result + "]");

                // The listener gets the token back with 0 on success or 6 on any failure; the
                // store's return code is only logged.
                listener.onConsumeResponse(0, purchaseToken);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "onFailure() called with: e = [" + e + "]");
                // 처리가 실패하였을 경우를 의미함.
                if (e instanceof IapApiException) {
                    int returnCode = ((IapApiException) e).getStatusCode();
                    Log.e(TAG, "consumeOwnedPurchase fail, IapApiException returnCode: " + returnCode);
                } else {
                    Log.e(TAG, e.getMessage());
                }
                listener.onConsumeResponse(6, purchaseToken);
            }
        });
    }

    /**
     * Always answers -2 without contacting the store.
     */
    @Override
    public void acknowledgePurchase(final AcknowledgePurchaseParams acknowledgePurchaseParams,
                                    final AcknowledgePurchaseResponseListener listener) {
        Log.d(TAG, "acknowledgePurchase() called with: params = [" + acknowledgePurchaseParams + "], listener = [" + listener + "]");
        listener.onAcknowledgePurchaseResponse(-2);
    }

    /**
     * Returns 3 when no client exists, either before startConnection or after endConnection;
     * otherwise it returns 0 or -1 from the last environment check.
     */
    @Override
    public int getConnectionState() {
        Log.d(TAG, "getConnectionState() called");
        if (mIapClient == null) {
            return 3;
        } else {
            return mIsEnvReady ? 0 : -1;
        }
    }

    /**
     * Uses the same readiness rule, consumable-only request and id-ordered matching as
     * querySkuDetailsAsync, but builds ProductDetails and caches them in mProductDetailsMap.
     */
    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        Log.d(TAG, "queryProductDetailsAsync() called with: params = [" + params + "], listener = [" + listener + "]");
        // 연결 상태 확인
        if (mIapClient == null || !isReady()) {
            return;
        }

        // Only the product ids are taken from the params; the product type each entry carries is
        // not used in the request.
        final List<String> productIds = params.getProductList().stream().map(QueryProductDetailsParams.Product::getProductId).collect(Collectors.toList());
        ProductInfoReq req = new ProductInfoReq();
        // priceType: 0: consumable, 1: non-consumable, 2: auto-renewing subscription, 3: non-auto-renewing subscription
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        req.setProductIds(productIds);
        mIapClient.obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // 상품 정보 획득 성공. 상품 정보가 result.getProductInfoList()로 전달됨
                if (result == null) {
                    Log.e(TAG, "obtainProductInfo, result is null");
                    listener.onProductDetailsResponse(6, null);
                    return;
                }

                final List<ProductDetails> productDetailsList = new ArrayList<>();
                for (final String productId : productIds) {
                    if (result.getProductInfoList() != null) {
                        for (ProductInfo productInfo : result.getProductInfoList()) {
                            if (productInfo.getProductId().equals(productId)) {
                                ProductDetails.PricingPhase pricingPhase = new ProductDetails.PricingPhase();
                                pricingPhase.setBillingPeriod(productInfo.getSubPeriod());
                                pricingPhase.setFormattedPrice(productInfo.getPrice());
                                pricingPhase.setPriceAmountMicros(productInfo.getMicrosPrice());
                                pricingPhase.setPriceCurrencyCode(productInfo.getCurrency());
                                pricingPhase.setBillingCycleCount(productInfo.getSubSpecialPeriodCycles());
                                // Recurring mode is 1 for any subscription price type and 3 for
                                // the two one-time types, the same split that sets productType to
                                // "subs" or "inapp".
                                pricingPhase.setRecurringMode(productInfo.getPriceType() != IapClient.PriceType.IN_APP_CONSUMABLE && productInfo.getPriceType() != IapClient.PriceType.IN_APP_NONCONSUMABLE ? 1 : 3);
                                // A one-time offer is attached to every product, subscriptions
                                // included, and it carries the same price, micros and currency as
                                // the pricing phase.
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = new ProductDetails.OneTimePurchaseOfferDetails();
                                oneTimePurchaseOfferDetails.setFormattedPrice(productInfo.getPrice());
                                oneTimePurchaseOfferDetails.setPriceAmountMicros(productInfo.getMicrosPrice());
                                oneTimePurchaseOfferDetails.setPriceCurrencyCode(productInfo.getCurrency());
                                ProductDetails productDetails = new ProductDetails();
                                productDetails.setProductId(productInfo.getProductId());
                                productDetails.setDescription(productInfo.getProductDesc());
                                productDetails.setTitle(productInfo.getProductName());
                                productDetails.setName(productInfo.getProductName());
                                productDetails.setProductType(productInfo.getPriceType() != IapClient.PriceType.IN_APP_CONSUMABLE && productInfo.getPriceType() != IapClient.PriceType.IN_APP_NONCONSUMABLE ? "subs" : "inapp");
                                productDetails.setPricingPhase(pricingPhase);
                                productDetails.setOneTimePurchaseOfferDetails(oneTimePurchaseOfferDetails);
                                mProductDetailsMap.put(productDetails.getProductId(), productDetails);
                                productDetailsList.add(productDetails);
                            }

                        }
                    }

                }
                // Reports 0 with whatever matched, possibly an empty list; only a null result or a
                // task failure gives 6.
                listener.onProductDetailsResponse(0, productDetailsList);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "obtainProductInfo, fail");
                listener.onProductDetailsResponse(6, null);
            }
        });
    }

    /**
     * The params are not read. The request always starts from the first page, with a null
     * continuation token, and covers only the consumable price type; a single page is read.
     */
    @Override
    public void queryPurchasesAsync(final QueryPurchasesParams queryPurchasesParams, final PurchasesResponseListener listener) {
        Log.d(TAG, "queryPurchasesAsync() called with: queryPurchasesParams = [" + queryPurchasesParams + "], listener = [" + listener + "]");

        // continuationToken = null 하면 처음부터 다시 조회
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        req.setContinuationToken(null);
        mIapClient.obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // 내부 갱신용 호출은 listener 없이 들어옴
                if (listener == null) {
                    return;
                }
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                    List<String> inAppSignatureData = result.getInAppSignature();

                    ArrayList<Purchase> purchases = new ArrayList<>();
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        String inAppPurchaseDataStr = inAppPurchaseDataList.get(i);
                        // Data and signatures are paired by index, so the i-th signature must
                        // belong to the i-th data string.
                        String inAppPurchaseDataSignature = inAppSignatureData.get(i);
                        // An entry that fails verification is skipped rather than failing the
                        // query. With three entries where the second fails, the listener gets two
                        // purchases and code 0.
                        if (!CipherUtil.doCheck(inAppPurchaseDataStr, inAppPurchaseDataSignature, pubKey)) {
                            Log.e(TAG, "obtainOwnedPurchases: verify signature failed");
                            continue;
                        }
                        try {
                            purchases.add(new HuaweiPurchase(inAppPurchaseDataStr, inAppPurchaseDataSignature));
                        } catch (JSONException e) {
                            // A purchase string that passes the signature check but does not parse
                            // aborts the callback with a RuntimeException, and the listener is not
                            // called.
                            throw new RuntimeException(e);
                        }
                    }

                    listener.onQueryPurchasesResponse(
                            BillingResult.newBuilder().setResponseCode(0).build(),
                            purchases
                    );
                } else {
                    // A null result or a missing data list is treated as owning nothing: code 0
                    // with an empty list.
                    listener.onQueryPurchasesResponse(
                            BillingResult.newBuilder().setResponseCode(0).build(),
                            new ArrayList<>()
                    );
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "obtainOwnedPurchases, fail");
                if (listener == null) {
                    return;
                }
                // A failed request gives code 6 and an empty list, never null.
                listener.onQueryPurchasesResponse(
                        BillingResult.newBuilder().setResponseCode(6).build(),
                        new ArrayList<>()
                );
            }
        });
    }

    @Override
    public int showInAppMessages(Activity activity,
                                 InAppMessageParams inAppMessageParams,
                                 InAppMessageResponseListener listener) {
        Log.d(TAG, "showInAppMessages() called with: activity = [" + activity + "], params = [" + inAppMessageParams + "], listener = [" + listener + "]");

        // In-app messages are not shown; the code is -2 whatever the arguments.
        return -2;
    }

    /**
     * The match ignores case, so "SUBS" becomes the auto-renewing subscription type and "inapp"
     * the consumable type. Any other value throws IllegalArgumentException, and a null type throws
     * NullPointerException from equalsIgnoreCase.
     */
    int convertToProductType(String skuType) {
        Log.d(TAG, "convertToProductType() called with: sku = [" + skuType + "]");
        int priceType;
        if (skuType.equalsIgnoreCase("subs")) {
            priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION;
        } else if (skuType.equalsIgnoreCase("inapp")) {
            priceType = IapClient.PriceType.IN_APP_CONSUMABLE;
        } else {
            throw new IllegalArgumentException("Unsupported SKU type: " + skuType);
        }

        return priceType;
    }

    /**
     * Builds the request that launchBillingFlow sends; the price type comes from
     * convertToProductType, so it is only ever subscription or consumable.
     */
    private PurchaseIntentReq createPurchaseIntentReq(int priceType, String productId) {
        Log.d(TAG, "createPurchaseIntentReq() called with: type = [" + priceType + "], productId = [" + productId + "]");
        PurchaseIntentReq req = new PurchaseIntentReq();
        // priceType: 0: 소비성, 1: 비소비성, 2: 자동 갱신 구독, 3: 자동 갱신되지 않는 구독
        req.setPriceType(priceType);
        // 개발자 페이지에 설정해둔 productId를 입력
        req.setProductId(productId);
        // 상품 구매 시 입력하는 임의의 값이 구매 데이터에 포함되어 전달됨.
        req.setDeveloperPayload("testPurchase");
        return req;
    }

    // 자사서버를 통한 REST API 비교 검증을 거치지 않고 싱글로 로컬 안에서 검증하는 간단한 방법
    private void deliverProduct(String inAppPurchaseData, String inAppPurchaseDataSignature) {
        // 공개키로 rsa 서명 검증
        if (CipherUtil.doCheck(inAppPurchaseData, inAppPurchaseDataSignature, pubKey)) {
            // purchaseState: 0(구매됨), 1(취소됨)
            try {
                // The data is parsed only after the signature check passes. A purchase state other
                // than 0 returns without notifying anyone, and a parse error is only logged.
                InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
                if (purchaseData.getPurchaseState() != 0) {
                    return;
                }

                ArrayList<Purchase> purchases = new ArrayList<>();
                purchases.add(new HuaweiPurchase(inAppPurchaseData, inAppPurchaseDataSignature));
                // Reports exactly one purchase with code 0 through the listener given to the
                // constructor.
                mPurchasesUpdatedListener.onPurchasesUpdated(0, purchases);
            } catch (JSONException e) {
                Log.e(TAG, "delivery:" + e.getMessage());
            }
        } else {
            Log.e(TAG, "delivery: verify signature failed");
            // A signature that fails verification is reported as code 5 with no purchases.
            mPurchasesUpdatedListener.onPurchasesUpdated(5, null);
        }
    }

    /**
     * Stateless helper; doCheck builds the key and the verifier from scratch on every call, so it
     * can be called from any callback.
     */
    public static class CipherUtil {
        private static final String TAG = "CipherUtil";

        /**
         * JCA name for an RSA signature over a SHA-256 digest using PKCS#1 v1.5 padding.
         */
        private static final String SIGN_ALGORITHMS = "SHA256WithRSA";

        /**
         * rsa 사인데이터에 대해서 검증하는 함수.
         *
         * @param content   - 인앱 결제나 주문 query시 구매 데이터
         * @param sign      - 서명값
         * @param publicKey - APPGallery Connect가 부여한 발급된 Base64 공개키 값.
         * @return true 검증 성공, false 검증 실패
         */
        public static boolean doCheck(String content, String sign, String publicKey) {
            Log.d(TAG, "doCheck() called with: content = [" + content + "], sign = [" + sign + "], publicKey = [" + publicKey + "]");
            // Null and empty inputs are both caught by TextUtils.isEmpty and return false before
            // any crypto work is done.
            if (TextUtils.isEmpty(publicKey)) {
                Log.e(TAG, "publicKey is null");
                return false;
            }

            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign)) {
                Log.e(TAG, "data is error");
                return false;
            }
            try {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                // Flag 0 is Base64.DEFAULT. The key must decode to an X.509 SubjectPublicKeyInfo,
                // or generatePublic throws InvalidKeySpecException, which ends in false.
                byte[] encodedKey = Base64.decode(publicKey, 0);
                PublicKey pk = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
                Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
                signature.initVerify(pk);
                // The signature covers the UTF-8 bytes of the exact string the store returned, so
                // the data must be passed unchanged, not re-serialized JSON.
                signature.update(content.getBytes("utf-8"));
                return signature.verify(Base64.decode(sign, 0));
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "doCheck NoSuchAlgorithmException" + e);
            } catch (InvalidKeySpecException e) {
                Log.e(TAG, "doCheck InvalidKeySpecException" + e);
            } catch (InvalidKeyException e) {
                Log.e(TAG, "doCheck InvalidKeyException" + e);
            } catch (SignatureException e) {
                Log.e(TAG, "doCheck SignatureException" + e);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "doCheck UnsupportedEncodingException" + e);
            }
            // Each caught exception is logged and falls through to here, so a check that cannot
            // complete counts the same as a signature that fails.
            return false;
        }
    }

    // IAP 결제 화면이 닫혔을 때 결과값을 받는 ResultReceiver. ProxyBillingActivity 실행 시 함께 전달됩니다.
    private final ResultReceiver mOnPurchaseFinishedReceiver = new ResultReceiver(new Handler()) {
        // The Handler is created while the client is being constructed, so the client must be
        // built on a thread with a Looper, and results are delivered on that thread.
        @Override
        public void onReceiveResult(final int resultCode, final Bundle resultData) {
            Log.d(TAG, "onReceiveResult() called with: resultCode = [" + resultCode + "], resultData = [" + resultData + "]");
            // Results go to the broadcast manager's listener; if it has none, the result is
            // dropped after a warning.
            PurchasesUpdatedListener listener = mBroadcastManager.getListener();
            if (listener == null) {
                BillingHelper.logWarn(TAG, "PurchasesUpdatedListener is null - no way to return the response.");
                return;
            }
            // Code 0 means the store screen finished normally and its extras carry the result; any
            // other code is reported to the listener as 1.
            switch (resultCode) {
                case 0:
                    // 구매 플로우에서 정상적으로 나온 경우 정상 Code가 0으로 넘어옴
                    Intent data = new Intent();
                    // The bundle is copied into an Intent because
                    // parsePurchaseResultInfoFromIntent reads the store's extras from an Intent.
                    data.putExtras(resultData);
                    PurchaseResultInfo result = mIapClient.parsePurchaseResultInfoFromIntent(data);
                    if (result == null) {
                        Log.e(TAG, "parsePurchaseResultInfoFromIntent, resultInfo is null");
                        listener.onPurchasesUpdated(6, null);
                        return;
                    }
                    // Store return codes -1 and 1 both map to 6. Codes not listed, such as 60052,
                    // end the switch without notifying the listener.
                    switch(result.getReturnCode()) {
                        case -1:
                            // 결제 실패
                        case 1:
                            listener.onPurchasesUpdated(6, null);
                            break;
                        case 0:
                            // 결제 성공
                            if (!CipherUtil.doCheck(result.getInAppPurchaseData(), result.getInAppDataSignature(), pubKey)) {
                                Log.e(TAG, "delivery: verify signature failed");
                                listener.onPurchasesUpdated(5, null);
                                break;
                            }
                            Log.i(TAG, "delivering product");
                            // Purchases are built by BillingHelper from the raw bundle, not from
                            // the parsed result. The first purchase's order id is kept for
                            // consumeAsync's success event.
                            List<Purchase> purchases = BillingHelper.extractPurchases(resultData);
                            if (purchases != null && !purchases.isEmpty()) {
                                Purchase purchase = purchases.stream().findFirst().get();
                                mOrderId = purchase.getOrderId();
                            }

                            // resultCode is 0 on this path, so success is reported with the
                            // extracted purchases, which may be null or empty.
                            listener.onPurchasesUpdated(resultCode, purchases);
                            break;
                        case 60000:
                            // 사용자 결제 취소
                            listener.onPurchasesUpdated(1, null);
                            break;
                        case 60051:
                            // 이미 소유한 제품이므로 중복 구매할 수 없습니다.
                            listener.onPurchasesUpdated(7, null);
                            // Same refresh as in launchBillingFlow: the null listener means the
                            // owned-purchases reply is not reported.
                            queryPurchasesAsync(null, null);
                            break;
                    }
                    break;
                default:
                    listener.onPurchasesUpdated(1, null);
                    break;
            }
        }
    };
}
