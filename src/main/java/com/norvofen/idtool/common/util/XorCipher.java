package com.norvofen.idtool.common.util;

/**
 * The decoder of the SDK's hidden strings. It is deliberately not written here: this build carries
 * no working decoder for them, so every call refuses.
 */
public class XorCipher {
    public static String decrypt(String key, String cipherText) {
        throw new UnsupportedOperationException("hidden strings are not decoded in this build");
    }
}
