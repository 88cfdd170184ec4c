/*
 * Device and app facts read through a Context stored by init, which MainActivity.onCreate calls
 * first. The getters that use mContext need init to have run. Most getters catch exceptions and
 * fall back to fixed strings such as "unknow", "1.0.0", "1" or "-1" instead of throwing.
 */
package com.norvofen.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.norvofen.idtool.cipher.Device;
import com.norvofen.union.util.PropertyUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

public class DeviceInfo {
    private static final String LOG_TAG = "DeviceInfo";
    /**
     * Keeps the object passed to init for the life of the process.
     */
    private static Context mContext;

    public static void init(Context mainActivity) {
        mContext = mainActivity;
    }

    /**
     * Any exception from Device.getid becomes "".
     */
    public static String getUUID() {
        try {
            return Device.getid(mContext);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "US" is returned only if getCountry throws; an empty country code is returned as it is.
     */
    public static String getDefaultCountry() {
        try {
            String country = Locale.getDefault().getCountry();
            Log.d(LOG_TAG, "Default Country = " + country);
            return country;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "Default Country = null");
        return "US";
    }

    public static String getLanguage() {
        String language = "en";
        try {
            language = Locale.getDefault().getLanguage();
            if (language == null)
                language = "en";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }

    /**
     * Falls back to "1.0.0" only when the lookup throws or gives no PackageInfo; a null
     * versionName is returned as null.
     */
    public static String GetApplicationVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    /**
     * Turns the int version code into text, e.g. 42 becomes "42".
     */
    public static String GetApplicationVersionCode() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            if (packageInfo != null) {
                return String.valueOf(packageInfo.versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1";
    }

    /**
     * Reads "lt_channelid" with "" as the default; "0000000" is used only when that call throws.
     */
    public static String getChannelID() {
        try {
            return PropertyUtil.getConfig(mContext, "lt_channelid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0000000";
    }

    public static String getDeviceId() {
        String deviceId = "unknow";
        try {
            // ANDROID_ID is a 64-bit value in hex; on Android 8.0 and later it differs per app
            // signing key and user.
            deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null)
                deviceId = "unknow";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getDeviceMode() {
        String deviceMode = "unknow";
        try {
            deviceMode = android.os.Build.MODEL;
            if (deviceMode == null)
                deviceMode = "unknow";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceMode;
    }

    /**
     * Width then height in pixels as the resources report them, e.g. "1080x2340".
     */
    public static String getScreenSize() {
        String screenSize = "unknow";
        try {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            screenSize = String.valueOf(dm.widthPixels) + "x" + String.valueOf(dm.heightPixels);
            if (screenSize == null)
                screenSize = "unknow";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenSize;
    }

    public static String getOSVersion() {
        String OSVersion = "Android-unknow";
        try {
            OSVersion = Build.VERSION.RELEASE;
            if (OSVersion == null)
                OSVersion = "Android-unknow";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return OSVersion;
    }

    /**
     * Reads only the first line of /proc/meminfo and expects it to contain "MemTotal:". It strips
     * every non-digit and converts kB to MB, so "MemTotal:  3915640 kB" gives "3915640", then
     * 3823, then "3823". If the first line lacks "MemTotal:", indexOf returns -1, substring
     * throws, and the result is "-1".
     */
    public static String getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String memTotal = "";
        try {
            FileReader fr = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fr, 2048);
            memTotal = reader.readLine();
            reader.close();
            memTotal = memTotal.substring(memTotal.indexOf("MemTotal:"));
            memTotal = memTotal.replaceAll("[^0-9]+", "");
            int value = Integer.parseInt(memTotal);
            memTotal = String.valueOf(value / 1024);
        } catch (Exception e) {
            e.printStackTrace();
            memTotal = "-1";
        }
        return memTotal;
    }

};
