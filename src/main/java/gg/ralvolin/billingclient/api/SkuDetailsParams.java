/*
 * setSkusList and getSkusList both copy, so neither the caller's list nor a returned list can
 * change the stored SKUs. build() still returns the builder's one shared instance.
 */
package gg.ralvolin.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The SKUs whose details are asked for, in the order the answer keeps.
 */
public class SkuDetailsParams {
    /**
     * Empty until set; passing null to setSkusList throws from the ArrayList copy.
     */
    private List<String> mSkusList = new ArrayList<>();

    private SkuDetailsParams() {
    }

    public List<String> getSkusList() {
        return new ArrayList<>(mSkusList);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            mParams.mSkusList = new ArrayList<>(skusList);
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
