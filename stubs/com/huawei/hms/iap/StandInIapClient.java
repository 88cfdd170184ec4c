/*
 * Stand-in for the Huawei IAP store service behind IapClient (not served). The environment is
 * always ready (signed in, IAP available). Product info comes from the small catalog below. There
 * are no owned purchases. A purchase intent resolves to StandInPayActivity, which answers
 * cancelled. Consuming a purchase that is not owned fails with 60052 (not owned).
 * Only test code may call the static methods that add owned purchases or make the next payment
 * answer paid.
 */
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInIapClient implements IapClient {

    // The keys of the payment screen's result extras.
    static final String KEY_RETURN_CODE = "returnCode";
    static final String KEY_PURCHASE_DATA = "inAppPurchaseData";
    static final String KEY_PURCHASE_SIGNATURE = "inAppDataSignature";

    private static final List<ProductInfo> CATALOG = Arrays.asList(
            new ProductInfo("gem_100", PriceType.IN_APP_CONSUMABLE, "$0.99", 990000L, "USD",
                    "100 Gems", "A pouch of gems"),
            new ProductInfo("gem_550", PriceType.IN_APP_CONSUMABLE, "$4.99", 4990000L, "USD",
                    "550 Gems", "A chest of gems"),
            new ProductInfo("gem_1200", PriceType.IN_APP_CONSUMABLE, "$9.99", 9990000L, "USD",
                    "1200 Gems", "A vault of gems"));

    private static final List<String> sOwnedData = new ArrayList<>();
    private static final List<String> sOwnedSignatures = new ArrayList<>();
    private static String[] sPaidAnswer;

    private final Context mContext;

    StandInIapClient(Context context) {
        mContext = context;
    }

    /** Tests only: the store owns this purchase from now on. */
    public static synchronized void addOwnedPurchase(String purchaseData, String signature) {
        sOwnedData.add(purchaseData);
        sOwnedSignatures.add(signature);
    }

    /** Tests only: back to no owned purchases. */
    public static synchronized void clearOwnedPurchases() {
        sOwnedData.clear();
        sOwnedSignatures.clear();
    }

    /** Tests only: the next payment screen answers paid with this purchase data and signature. */
    public static synchronized void payNextPurchase(String purchaseData, String signature) {
        sPaidAnswer = new String[] {purchaseData, signature};
    }

    static synchronized String[] takePaidAnswer() {
        String[] answer = sPaidAnswer;
        sPaidAnswer = null;
        return answer;
    }

    @Override
    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.succeeded(new IsEnvReadyResult());
    }

    /** The catalog's products among the ids asked for, in catalog order. */
    @Override
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        for (ProductInfo info : CATALOG) {
            if (req.getProductIds().contains(info.getProductId())) {
                found.add(info);
            }
        }
        return Task.succeeded(new ProductInfoResult(found));
    }

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent payScreen = new Intent(mContext, StandInPayActivity.class);
        return Task.succeeded(new PurchaseIntentResult(new Status(0, payScreen)));
    }

    @Override
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (StandInIapClient.class) {
            for (int i = 0; i < sOwnedData.size(); i++) {
                if (purchaseToken(sOwnedData.get(i)).equals(req.getPurchaseToken())) {
                    sOwnedData.remove(i);
                    sOwnedSignatures.remove(i);
                    return Task.succeeded(new ConsumeOwnedPurchaseResult());
                }
            }
        }
        return Task.failed(new IapApiException(new Status(60052, null)));
    }

    private static String purchaseToken(String purchaseData) {
        try {
            return new JSONObject(purchaseData).optString("purchaseToken");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        synchronized (StandInIapClient.class) {
            return Task.succeeded(new OwnedPurchasesResult(new ArrayList<>(sOwnedData),
                    new ArrayList<>(sOwnedSignatures)));
        }
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra(KEY_RETURN_CODE, -1),
                data.getStringExtra(KEY_PURCHASE_DATA), data.getStringExtra(KEY_PURCHASE_SIGNATURE));
    }
}
