/*
 * Lazily creates one shared JSON-based product information provider and hands it to every caller.
 * Creation uses double-checked locking on the class. If it fails, the error is logged and null is
 * returned. reset() clears the instance so the next getProvider call builds it again.
 */
package com.amazon.device.iap.billingclient.provider;

import android.content.Context;

import com.amazon.device.iap.billingclient.config.JsonProductConfigProvider;
import com.amazon.device.iap.billingclient.internal.StringListProvider;
import com.amazon.device.iap.internal.util.IapLogger;

import java.io.IOException;

import org.json.JSONException;

public class InformationProviderHolder {

    private static final String logTag = "a";

    /**
     * Volatile so that a thread reading it outside the lock sees a fully built provider.
     */
    private static volatile StringListProvider provider = null;

    public static void reset() {
        // Not synchronized; a getProvider call already running may still set the field after this
        // clears it.
        provider = null;
    }

    /**
     * Creates and returns the JSON based IAP information provider for Sku/Product details.
     *
     * @param context the context to use.
     * @return the provider instance {@link StringListProvider}. Null, if problem.
     */
    public static StringListProvider getProvider(final Context context) {
        if (provider == null) {
            synchronized (InformationProviderHolder.class) {
                // Checked again inside the lock so two threads that both saw null create only one
                // provider.
                if (provider == null) {
                    try {
                        // Create the instance of JSON based IAP provider
                        provider = new JsonProductConfigProvider(context);
                        IapLogger.info(logTag, "JSON IAP Information provider is given.");
                    } catch (IOException e) {
                        IapLogger.error(logTag,
                                        "Received IOException while initializing JSON IAP provider.");
                        IapLogger.error(logTag, "Exception " + e.getMessage());
                        // The field stays null on failure, so the next call tries the creation
                        // again.
                        return null;
                    } catch (JSONException e) {
                        IapLogger.error(logTag,
                                        "Received JSON parsing exception while initializing JSON IAP provider.");
                        IapLogger.error(logTag, "Exception " + e.getMessage());
                        return null;
                    }
                }
            }
        }

        return provider;
    }
}
