package gg.ralvolin.billingclient.api;

import org.json.JSONException;

/**
 * A Purchase made from Huawei IAP purchase data (JSON) and its signature. The IAP data carries
 * orderId, purchaseToken and developerPayload under the names Purchase reads; it has no
 * acknowledged flag, so isAcknowledged() is false.
 */
public class HuaweiPurchase extends Purchase {

    public HuaweiPurchase(String inAppPurchaseData, String signature) throws JSONException {
        super(inAppPurchaseData, signature);
    }
}
