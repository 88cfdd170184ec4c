/*
 * Stand-in for Firebase's Unity message forwarding service
 * (com.google.firebase.messaging.MessageForwardingService), part of the Firebase Unity SDK, which
 * is not served as a package. It takes the intent the activity forwards, logs its action and
 * data, and stops.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service {
    private static final String TAG = "MessageForwarding";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.i(TAG, "forwarded " + intent.getAction() + " " + intent.getData());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
