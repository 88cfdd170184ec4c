/*
 * Stand-in for the Appstore SDK's receipt parse failure (not served under this name).
 */
package com.amazon.device.iap.internal.request;

public class ReceiptParseException extends RuntimeException {

    private final String requestId;

    public ReceiptParseException(String requestId, Throwable cause) {
        super(cause);
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
