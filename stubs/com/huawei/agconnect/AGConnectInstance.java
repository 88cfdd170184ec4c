/*
 * Stand-in for Huawei AppGallery Connect's AGConnectInstance (not served), written from
 * BillingClientImplHuawei's one call: getInstance().getOptions().getString(path). This stand-in
 * has no agconnect-services file, so every option is null.
 */
package com.huawei.agconnect;

public class AGConnectInstance {
    private static final AGConnectInstance INSTANCE = new AGConnectInstance();

    public static AGConnectInstance getInstance() {
        return INSTANCE;
    }

    public Options getOptions() {
        return new Options();
    }

    public static class Options {
        public String getString(String path) {
            return null;
        }
    }
}
