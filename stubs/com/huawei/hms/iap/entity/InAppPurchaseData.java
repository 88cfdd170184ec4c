/*
 * Stand-in for Huawei IAP's InAppPurchaseData (not served): purchase data JSON; purchaseState 0 is
 * purchased, 1 cancelled.
 */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject mJson;

    public InAppPurchaseData(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState", -1);
    }
}
