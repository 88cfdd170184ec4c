package com.norvofen.union.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The SDK's settings: the properties file in the app's assets, read once per process.
 */
public class PropertyUtil {
    private static final String TAG = "PropertyUtil";
    private static final String CONFIG_FILE = "norvofen_config.properties";
    private static Properties sConfig;

    /**
     * Returns the value of key, or def when the key or the file is missing.
     */
    public static synchronized String getConfig(Context context, String key, String def) {
        if (sConfig == null) {
            Properties config = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                config.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                Log.e(TAG, "read " + CONFIG_FILE + " failed: " + e.getMessage());
            }
            sConfig = config;
        }
        return sConfig.getProperty(key, def);
    }
}
