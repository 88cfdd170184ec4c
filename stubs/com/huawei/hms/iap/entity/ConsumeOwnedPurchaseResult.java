/*
 * Stand-in for Huawei IAP's ConsumeOwnedPurchaseResult (not served): the answer of a successful
 * consume, which carries nothing here.
 */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
