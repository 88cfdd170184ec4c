/*
 * Stand-in for the Appstore SDK's string and collection checks (not served under this name). The
 * client's only StringUtils: a failed check throws IllegalArgumentException.
 */
package com.amazon.sdk.common.util;

import java.util.Collection;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static void checkNotNull(Object value, String name) {
        ArgumentChecks.checkNotNull(value, name);
    }

    public static void checkNotEmpty(String value, String name) {
        if (isEmpty(value)) {
            throw new IllegalArgumentException(name + " cannot be null or empty");
        }
    }

    public static void checkNotEmptyCollection(Collection<?> value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " cannot be null or empty");
        }
    }
}
