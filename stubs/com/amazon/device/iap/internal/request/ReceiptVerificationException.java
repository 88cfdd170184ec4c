/*
 * Stand-in for the Appstore SDK's receipt verification failure (not served under this name).
 */
package com.amazon.device.iap.internal.request;

public class ReceiptVerificationException extends RuntimeException {

    private final String requestId;

    public ReceiptVerificationException(String requestId, Throwable cause) {
        super(cause);
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
