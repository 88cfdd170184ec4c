/*
 * Debug logging switched by the public ShowLog flag, plus a read of the device's ANDROID_ID
 * setting.
 */
package com.norvofen.union.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class Tools {
    private static final String TAG = "NorvofenTools";
    /**
     * Turns the debug output of showText on or off.
     */
    public static boolean ShowLog = false;

    public static void showText(String text) {
        if (ShowLog) {
            // String.valueOf turns a null text into the word null before logging.
            Log.i(TAG, String.valueOf(text));
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
