/*
 * Main-thread helpers: a check for the UI thread, and one lazily made Handler that posts to the
 * main looper.
 */
package com.fxlib.util;

import android.os.Handler;
import android.os.Looper;

public class FAApk {
    private static Handler sMainHandler;

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Synchronized so that racing first calls still share one Handler.
     */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
