/*
 * Stand-in for the Appstore's answer to one command (not served under this name): its data map.
 * The client's only ResponseData.
 */
package com.amazon.remote.data;

import java.util.Map;

public class ResponseData {

    private final Map<String, Object> data;

    public ResponseData(Map<String, Object> data) {
        this.data = data;
    }

    /** Mutable: LaunchBillingFlowRequest removes the purchase intent from it. */
    public Map getData() {
        return data;
    }
}
