/*
 * Stand-in for Huawei IAP's IsEnvReadyResult (not served): the answer of a successful environment
 * check, which carries nothing here.
 */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
