/*
 * Wraps android.util.Base64: encoding uses NO_WRAP, so the text has no line breaks, and decoding
 * turns the platform's IllegalArgumentException into a checked IOException.
 */
package com.evrodor.yeemiao.util;

import java.io.IOException;

/**
 * Base64 text of bytes, on one line, as AESUtils sends and reads it.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    /**
     * Throws IOException when the text is not Base64.
     */
    public static byte[] decode(String s) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Callers that already handle IOException thus handle malformed text too, without
            // catching an unchecked exception.
            throw new IOException(e);
        }
    }
}
