/*
 * Stand-in for the Appstore SDK's string validator (not served under this name).
 */
package com.amazon.sdk.common.util;

public final class StringValidator {

    private StringValidator() {
    }

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }
}
