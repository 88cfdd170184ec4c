/*
 * Null or zero-length text counts as empty; whitespace-only text does not.
 */
package com.norvofen.idtool.common.util;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
