/*
 * Digests the UTF-8 bytes of every part in order with one MD5 instance and returns the 16-byte
 * result as 32 lower-case hex digits.
 */
package com.evrodor.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of text as 32 lower-case hex digits; several parts are digested one after another.
 */
public class HashUtils {

    public static String hash(String... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Parts are fed with no separator, so ("ab", "c") and ("abc") give the same hash; a
            // null part throws NullPointerException.
            for (String part : parts) {
                digest.update(part.getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest()) {
                // The mask lifts a negative byte into 0-255 first, so -1 becomes "ff", and %02x
                // pads 10 to "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
