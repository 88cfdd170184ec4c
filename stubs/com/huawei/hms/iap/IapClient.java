/*
 * Stand-in for Huawei IAP's IapClient interface (not served): the calls BillingClientImplHuawei
 * makes. StandInIapClient implements it.
 */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

/**
 * Only the calls used here are declared; the Huawei HMS IapClient also has others, such as
 * obtainOwnedPurchaseRecord and startIapActivity.
 */
public interface IapClient {

    Task<IsEnvReadyResult> isEnvReady();

    Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req);

    Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req);

    Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req);

    Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req);

    PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data);

    interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_NONCONSUMABLE = 1;
        int IN_APP_SUBSCRIPTION = 2;
    }
}
