package com.evrodor.common.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts Base64 text without line wrapping using AES in CBC mode with PKCS5 padding, taking the
 * key's ASCII bytes and the IV's default-charset bytes, and returns UTF-8 plaintext, or null on
 * any failure.
 */
public final class AesCrypto
{
    public static String decrypt(String encrypted, String key, String iv)
    {
        try
        {
            // The key must give 16, 24 or 32 bytes and the IV 16, or init throws and null is
            // returned.
            byte[] rawKey = key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
            byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(decrypted, "utf-8");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }
}
