/*
 * Encrypts and decrypts strings through a native transcode routine, using Base64 as the text form
 * of the ciphertext.
 */
package com.evrodor.yeemiao.util;

import java.io.IOException;

public class AESUtils {

    static {
        try {
            // A load failure is only printed; any later call to transcode then throws
            // UnsatisfiedLinkError.
            System.loadLibrary("yeemiao");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // mode: 0 encrypts, 1 decrypts
    private native static byte[] transcode(byte[] content, int model);

    public static String encrypt(String srcString) {

        byte[] bytes = transcode(srcString.getBytes(), 0);
        return Base64.encodeBytes(bytes);
    }

    public static String decrypt(String srcString) {
        String result = null;
        try {
            byte[] content = Base64.decode(srcString);
            byte[] bytes = transcode(content, 1);
            result = new String(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
