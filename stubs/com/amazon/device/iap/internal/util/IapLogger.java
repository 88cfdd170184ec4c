/*
 * Stand-in for the Appstore SDK's IAP logger (not served under this name): writes to logcat.
 */
package com.amazon.device.iap.internal.util;

import android.util.Log;

public final class IapLogger {

    private IapLogger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
