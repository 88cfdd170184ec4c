package com.norvofen.idtool.cipher;

import android.content.Context;
import android.provider.Settings;

/**
 * A stable id of this device for this app: the ANDROID_ID scrambled with the package name.
 */
public class Device {
    public static String getid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return StringScrambler.scramble(androidId, context.getPackageName());
    }
}
