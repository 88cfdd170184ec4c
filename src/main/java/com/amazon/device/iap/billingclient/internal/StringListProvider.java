package com.amazon.device.iap.billingclient.internal;

import android.content.Context;

import java.util.List;

/**
 * Returns a list of strings for the given key.
 */
public interface StringListProvider {
    /**
     * Resolves the list for a key against the given Context.
     */
    List<String> getStringList(Context context, String key);
}
