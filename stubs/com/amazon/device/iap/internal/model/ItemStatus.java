/*
 * Stand-in for the Appstore SDK's item status (not served under this name): the status a
 * fulfillment reports for receipts handed to the app.
 */
package com.amazon.device.iap.internal.model;

public enum ItemStatus {
    DELIVERED
}
