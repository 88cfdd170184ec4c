package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** System properties and the id this install sends with its data. */
public final class SystemProps {

    private SystemProps() {
    }

    /** The system property's value, or "" when it is unset or cannot be read. */
    public static String get(String propName) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Object value = systemProperties.getMethod("get", String.class).invoke(null, propName);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("billing_client", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
