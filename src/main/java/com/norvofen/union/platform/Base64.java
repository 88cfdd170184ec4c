package com.norvofen.union.platform;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, on one line) of the purchase signature that
 * NorvofenAptoide posts to the notify URL.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
