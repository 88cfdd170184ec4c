package com.norvofen.idtool.common.util;

import android.util.Base64;

public class Base64Codec {
    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    /**
     * Throws IllegalArgumentException when the text is not Base64.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
