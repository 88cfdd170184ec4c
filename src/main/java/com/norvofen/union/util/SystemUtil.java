/*
 * Wraps Android's permission check as a boolean.
 */
package com.norvofen.union.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {
    /**
     * True when this app holds the permission.
     */
    public static boolean checkPermission(Context context, String permission) {
        // During an incoming IPC, the calling process's grant also counts.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
