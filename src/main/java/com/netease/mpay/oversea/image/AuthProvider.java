/*
 * Subclasses derive a key once with makeKey and pass it with their bytes to encrypt or decrypt.
 * Each of the three returns null instead of throwing, so a failure shows up as absent data.
 */
package com.netease.mpay.oversea.image;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the SDK's local stores, with the encryption of what they keep (AES; null on failure).
 */
public abstract class AuthProvider {
    protected static byte[] makeKey(String seed) {
        try {
            // The key is the first 16 bytes of SHA-256 over the seed's UTF-8 bytes, an AES-128 key
            // that is the same for the same seed on every run.
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
        } catch (Exception e) {
            return null;
        }
    }

    protected static byte[] encrypt(byte[] key, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, key, data);
    }

    protected static byte[] decrypt(byte[] key, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] crypt(int mode, byte[] key, byte[] data) {
        // A null key from a failed makeKey, or null data such as a missing file, passes through as
        // null.
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // A wrong key or corrupt bytes that fail the padding check also end here as null.
            return null;
        }
    }
}
