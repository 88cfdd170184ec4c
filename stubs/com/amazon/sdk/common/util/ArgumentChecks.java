/*
 * Stand-in for the Appstore SDK's argument checks (not served under this name): a failed check
 * throws IllegalArgumentException naming the argument.
 */
package com.amazon.sdk.common.util;

public final class ArgumentChecks {

    private ArgumentChecks() {
    }

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " cannot be null");
        }
    }
}
