/*
 * Stand-in for Huawei IAP's ConsumeOwnedPurchaseReq (not served): the purchase token to consume
 * and a developer challenge.
 */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String mPurchaseToken;
    private String mDeveloperChallenge;

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public void setDeveloperChallenge(String developerChallenge) {
        mDeveloperChallenge = developerChallenge;
    }
}
