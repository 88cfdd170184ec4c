package billing;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/** Makes a Purchase from the JSON the store broadcasts after a payment. */
public final class PurchaseParser {

    private PurchaseParser() {
    }

    public static boolean isEmpty(String json) {
        return TextUtils.isEmpty(json);
    }

    /** Null when the JSON cannot be read. */
    public static Purchase parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new Purchase(json, object.optString("orderId"), object.optString("productId"), object.optString("purchaseToken"));
        } catch (JSONException e) {
            Log.d("PurchaseParser", "parse fail = " + e.getMessage());
            return null;
        }
    }
}
