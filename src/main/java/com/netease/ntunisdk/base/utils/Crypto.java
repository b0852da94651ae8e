package com.netease.ntunisdk.base.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing and encryption helpers. Keys handed in as text: an AES key is the Base64 text of the
 * raw key bytes (16, 24 or 32 of them); an RSA public key is the Base64 text of its X.509 form.
 */
public class Crypto {

    /** HMAC-SHA256 of the UTF-8 src under the UTF-8 key bytes, as lowercase hex. */
    public static String hmacSHA256Signature(String key, String src) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sig = mac.doFinal(src.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        // Masking to 0..255 gives each byte exactly two digits, so the 32-byte MAC always becomes
        // 64 characters.
        for (byte b : sig) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /**
     * The text a request signature covers: the upper-case method, the URL's raw path ("/" when
     * empty) with "?query" when it has one, and the body (null as ""), joined by "\n".
     * E.g. POST, https://h/a/b?x=1, {} gives "POST\n/a/b?x=1\n{}".
     */
    public static String getSignSrc(String method, String url, String body) {
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
        return method.toUpperCase() + "\n" + path + "\n" + (body == null ? "" : body);
    }

    /** A new random 128-bit AES key, as Base64 text without line breaks. */
    public static String genAESKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    /** AES/ECB/PKCS5Padding with the key bytes that the Base64 text base64Key decodes to. */
    public static byte[] aesEncrypt(byte[] data, String base64Key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Base64.DEFAULT accepts wrapped key text; a key that decodes to anything but 16, 24 or 32
        // bytes fails here in init.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(base64Key, Base64.DEFAULT), "AES"));
        return cipher.doFinal(data);
    }

    /**
     * RSA/ECB/PKCS1Padding of the UTF-8 data under the public key; data longer than one block is
     * cut into blocks of (key bytes - 11) and the cipher blocks are joined. Base64 without breaks.
     */
    public static String rsaEncrypt(String data, String base64PublicKey) throws GeneralSecurityException {
        RSAPublicKey key = publicKey(base64PublicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        // PKCS#1 v1.5 padding takes 11 bytes of each block: a 2048-bit key gives 256 - 11 = 245
        // plain bytes per block, each encrypting to 256 bytes.
        int block = (key.getModulus().bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The off == 0 term makes empty data run one pass, so "" still gives one full cipher block
        // instead of empty output.
        for (int off = 0; off < plain.length || off == 0; off += block) {
            // Each doFinal encrypts one block independently; the last takes only what remains,
            // e.g. 300 bytes under a 2048-bit key go as 245 + 55.
            byte[] enc = cipher.doFinal(plain, off, Math.min(block, plain.length - off));
            out.write(enc, 0, enc.length);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Checks a Base64 SHA256withRSA signature of data under the public key. */
    public static boolean rsaVerify(byte[] data, String base64Sign, String base64PublicKey) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey(base64PublicKey));
        signature.update(data);
        return signature.verify(Base64.decode(base64Sign, Base64.DEFAULT));
    }

    private static RSAPublicKey publicKey(String base64) throws GeneralSecurityException {
        byte[] der = Base64.decode(base64, Base64.DEFAULT);
        // The key must be X.509 SubjectPublicKeyInfo DER; a bare PKCS#1 RSA key fails here with
        // InvalidKeySpecException.
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }
}
