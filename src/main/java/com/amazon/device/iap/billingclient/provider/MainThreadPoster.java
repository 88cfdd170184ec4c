package com.amazon.device.iap.billingclient.provider;

import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.billingclient.internal.BillingClientImpl;

public final class MainThreadPoster {

    private MainThreadPoster() {
    }

    /**
     * Runs the specified Runnable on {@code looper} thread. If {@code looper} is null, runs
     * on the main thread.
     *
     * @param runnable Runnable to run
     * @param looper Looper
     */
    public static void post(Runnable runnable, Looper looper) {
        // A null looper falls back to the main looper of BillingClientImpl.getAppContext().
        if (looper == null) {
            looper = BillingClientImpl.getAppContext().getMainLooper();
        }

        Handler handler = new Handler(looper);
        // The runnable is queued and runs later, never inline, even when the caller is already on
        // that looper's thread.
        handler.post(runnable);
    }

    /**
     * Runs the specified Runnable on the main thread.
     *
     * @param runnable Runnable to run
     */
    public static void post(Runnable runnable) {
        post(runnable, null);
    }
}
