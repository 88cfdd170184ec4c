package billing;

import android.util.Log;

import com.xiaomi.billingclient.INetDataCallback;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives the billing service's net data: a JSON array of the regions (country codes) where
 * subscriptions are sold. They become the client's supportedRegions, upper-cased as the client
 * compares them.
 */
public class NetDataCallback extends INetDataCallback.Stub {

    private final XiaomiBillingClient client;

    public NetDataCallback(XiaomiBillingClient client) {
        this.client = client;
    }

    @Override
    public void onData(String data) {
        try {
            JSONArray array = new JSONArray(data);
            List<String> regions = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                regions.add(array.getString(i).toUpperCase(Locale.ROOT));
            }
            client.supportedRegions = regions;
        } catch (JSONException e) {
            Log.d(client.tag, "netData fail = " + e.getMessage());
        }
    }
}
