/*
 * Stand-in for the Appstore SDK's failure to build a command's parameters (not served under this
 * name).
 */
package com.amazon.sdk.core.errors;

public class RequestBuildException extends Exception {
}
