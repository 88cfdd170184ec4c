/*
 * Stand-in for the billing service of the store app on the device (GetApps, com.xiaomi.mipicks, or
 * com.xiaomi.discover), which billing.XiaomiBillingClient binds with the action
 * com.xiaomi.global.payment.BIND_SERVICE. That service lives in another app and is not served; this
 * one is written from the client's calls. Its binder implements IBillingManager: it reports a plugin
 * version, keeps the data the client sends, and answers the net-data request with the regions where
 * subscriptions are sold. It sells nothing: it never reports a paid purchase.
 * A run registers its binder for the bind intent (under Robolectric: ShadowApplication's
 * setComponentNameAndServiceForBindServiceForIntent).
 */
package com.xiaomi.global.payment;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.billingclient.INetDataCallback;
import com.xiaomi.billingclient.IBillingManager;

import java.util.ArrayList;
import java.util.List;

public class StoreBillingService extends Service {

    /** The plugin version it reports. */
    public int pluginVersion = 121;
    /** The net data it answers: a JSON array of region codes. */
    public String subscriptionRegions = "[]";
    /** What the client sent, as {key, json} pairs. */
    public final List<String[]> sent = new ArrayList<>();

    private final IBillingManager.Stub binder = new IBillingManager.Stub() {
        @Override
        public int pluginVersion() {
            return pluginVersion;
        }

        @Override
        public void sendData(String key, String json) {
            synchronized (sent) {
                sent.add(new String[]{key, json});
            }
        }

        @Override
        public void netData(String key, INetDataCallback callback) throws RemoteException {
            callback.onData(subscriptionRegions);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
